/*
 * Copies a source tree of JSP pages into an output folder and runs each .jsp file through
 * JspTagHandler, which counts its input tags, rewrites the tags for the destination location and
 * returns a summary. main first passes destDir to AccessibilityFileUtil.deleteDir, then builds the
 * target path, copies the source files there and walks the source tree. Static fields carry state
 * across the recursion: destinationLocation for updateJspPages, moduleCounter to number pages
 * within a module, and log, which collects the summaries written to Accessibility_Summary.log at
 * the end. Paths are joined and split with backslashes.
 */
package com.sap.banking.accessibilty;

import com.sap.banking.accessibilty.constants.AccessibiltyConstants;
import com.sap.banking.accessibilty.util.AccessibilityFileUtil;
import com.sap.banking.accessibilty.util.JspTagHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessibilityResourceConverter {
	static Map<File, String> filesMap = new HashMap<>();
	private static int moduleCounter = 0;
	private static String destinationLocation = null;
	/**
	 * Collects the summary text for every processed page; it is written to a file only once, after
	 * the whole walk.
	 */
	static String log = "";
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
		// Takes the text after the last backslash, so "C:\src\bank" gives "bank"; with no
		// backslash, lastIndexOf returns -1 and the whole argument is used.
		String dirName = args[0].substring(args[0].lastIndexOf("\\") + 1, args[0].length());
		System.out.println("DirName=" + dirName);
		if (!srcDir.isDirectory()) {
			usage("Invalid sourceDir " + args[0]);
			System.exit(2);
		}

		File destDir = new File(args[1]);
		AccessibilityFileUtil.deleteDir(destDir);

		// For destDir "out" and source "C:\src\bank", the target is "out\" + DESTINATION_DIR +
		// "\bank".
		destinationLocation=args[1]+"\\"+AccessibiltyConstants.DESTINATION_DIR+"\\"+dirName;
		File targetDir = new File(destinationLocation);
		targetDir.mkdirs();
		
		String summaryPropertyFileName=destinationLocation+"\\Data_Table_Summary.properties";
    	File summaryPropertyFile = new File(summaryPropertyFileName);
    	
    	String logPropertyFileName=destinationLocation+"\\Accessibility_Summary.log";
    	File logPropertyFile = new File(logPropertyFileName);
		// The copy happens before the walk, so the JspTagHandler updates apply to a destination
		// that already holds the copied tree.
		try {
			AccessibilityFileUtil.copyFiles(args[0], destinationLocation);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(4);
		}

		// repeat the same for each sub directory
		readFiles(srcLocation, "bc",summaryPropertyFile);
		
		AccessibilityFileUtil.createFile(log, logPropertyFile);

	}

	/**
	 * Pages directly under the source root belong to module "bc", and pages in a subdirectory take
	 * that subdirectory's name as their module.
	 */
	private static void readFiles(String directoryName, String moduleName, File propertyFile) {
		File directory = new File(directoryName);

		// get all the files from a directory
		File[] fList = directory.listFiles();

		for (File file : fList) {
			if (file.isFile() && file.getName().endsWith(".jsp")) {
				System.out.println(" Processing File ... " + file.getAbsolutePath());
				// Pages are numbered 1, 2, 3 in listing order within a module and passed on to
				// JspTagHandler.
				moduleCounter = moduleCounter + 1;
				updateJspPages(file, moduleName, moduleCounter,propertyFile);
				filesMap.put(file, moduleName);
			} else if (file.isDirectory()) {

				// The counter is reset on entering a subdirectory and is not restored afterwards,
				// so pages in the parent that are listed after it continue from the subdirectory's
				// last number.
				moduleCounter = 0;
				String module = file.getName();
				readFiles(file.getAbsolutePath(), module,propertyFile);
				//// Recursive call over here.

			}
		}

	}

	private static void updateJspPages(File fileName, String moduleName, int moduleCounter , File propertyFile) {

		List<HashMap<Integer, Integer>> jspTagsMapList = JspTagHandler.countJspInputTags(fileName);
		JspTagHandler.updateJspTagsUi(fileName, moduleName, jspTagsMapList, destinationLocation,
				moduleCounter,propertyFile);
		// Each page's summary is appended in the order the pages are processed.
		log=log+JspTagHandler.printAccessibilitySummary(fileName.getName(), jspTagsMapList);
	}

	private static void usage(String msg) {
		if (msg != null) {
			System.err.println(msg);
		}
		System.err.println("Usage: AccessibilityResourceConverter sourceDir destDir");
	}

	
}
