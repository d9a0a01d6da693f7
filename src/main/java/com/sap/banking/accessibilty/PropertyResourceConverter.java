/*
 * Walks a source directory tree and records each .jsp file in the static filesMap, mapping the
 * file to the name of its directory, with "bc" for the top level. main checks that there are two
 * arguments and that the first is a directory, then starts the walk. updateJspTags is a separate
 * entry point: it reads one file line by line and passes the rebuilt text to
 * AccessibilityFileUtil.writeFile together with the given destination location.
 */
package com.sap.banking.accessibilty;

import com.sap.banking.accessibilty.util.AccessibilityFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyResourceConverter {
	static Map<File, String> filesMap = new HashMap<>();
	private static int moduleCounter = 0;
	private static String destinationLocation = null;
	public static void main(String[] args) {

		if (args.length == 0) {
			usage(null);
			System.exit(1);
		}

		if (args.length != 2) {
			usage("Invalid number of arguments");
			System.exit(1);
		}

		// check the srcDir
		File srcDir = new File(args[0]);
		String srcLocation = args[0];
		// dirName is only printed; it is the text after the last backslash of the source path.
		String dirName = args[0].substring(args[0].lastIndexOf("\\") + 1, args[0].length());
		System.out.println("DirName=" + dirName);
		if (!srcDir.isDirectory()) {
			usage("Invalid sourceDir " + args[0]);
			System.exit(2);
		}

		// repeat the same for each sub directory
		readFiles(srcLocation, "bc");
	}

	/**
	 * Each file is visited once, so its filesMap entry is written once; a subdirectory's name
	 * becomes the module for everything directly inside it.
	 */
	private static void readFiles(String directoryName, String moduleName) {
		File directory = new File(directoryName);

		// get all the files from a directory
		File[] fList = directory.listFiles();

		for (File file : fList) {
			// The suffix test is case-sensitive, so "page.JSP" is not recorded.
			if (file.isFile() && file.getName().endsWith(".jsp") ) {
				System.out.println(" Processing File ... " + file.getAbsolutePath());
				filesMap.put(file, moduleName);
			} else if (file.isDirectory()) {
				String module = file.getName();
				readFiles(file.getAbsolutePath(), module);
				//// Recursive call over here.
			}
		}

	}

	private static void usage(String msg) {
		if (msg != null) {
			System.err.println(msg);
		}
		System.err.println("Usage: AccessibilityResourceConverter sourceDir destDir");
	}
	
	/**
	 * readLine strips each line ending and the platform separator is added back, so on a Unix
	 * system "a\r\nb" is rebuilt as "a\nb\n", with a final separator even when the file had none.
	 */
	public static void updateJspTags(File fileName, String moduleName,List<HashMap<Integer, Integer>> jspTagsMapList,String destinationLocation,int moduleCounter,File propertyFile) {
		try {
			String oldContent = "";
			BufferedReader br1 = null;
			// The inner try closes the reader even when reading or writing fails; any IOException
			// is then printed, and the method returns normally.
			try {
				br1 = new BufferedReader(new FileReader(fileName));

				String line1;
				while ((line1 = br1.readLine()) != null) {
					oldContent = oldContent + line1 + System.lineSeparator();
		    	    	}
				// write the content to the destination location
				AccessibilityFileUtil.writeFile(fileName, oldContent, destinationLocation);
			} finally {
				if (br1 != null) {
					br1.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
