package com.sap.banking.accessibilty.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AccessibilityFileUtil {

	/**
	 * Deletes depth-first and returns false at the first child that cannot be deleted. Children
	 * removed before that failure stay deleted. A plain file is deleted directly.
	 */
	public static boolean deleteDir(File dir) {

		// check the condition - directory or file

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Walks the whole source tree, passing each entry to BankingFileVisitor together with both
	 * root paths.
	 */
	public static void copyFiles(String sourceFile, String destFile) throws IOException {

		// src dir to get existing modules
		Path sourceDirectory = Paths.get(sourceFile);

		// target dir
		Path targetDirectory = Paths.get(destFile);

		// visitFiles
		BankingFileVisitor fileVisitor = new BankingFileVisitor(sourceDirectory, targetDirectory);

		Files.walkFileTree(sourceDirectory, fileVisitor);

		System.out.println("DONE: Copy Task-copied file from " + "src to dest for modification...");
	}

	/**
	 * Appends the content to the given file.
	 *
	 * @param fileContent
	 * @param propertyFile
	 */
	public static void createFile(String fileContent, File propertyFile) {

		FileWriter updatedWriter = null;

		try {
			// Only an existing file needs to be made writable; FileWriter creates a missing one.
			if (propertyFile.exists()) {
				propertyFile.setWritable(true);
			}
			// true opens in append mode, so repeated calls add to the file instead of replacing
			// it. IOExceptions are printed and not rethrown.
			updatedWriter = new FileWriter(propertyFile, true);
			updatedWriter.append(fileContent);

		} catch (IOException e) {
			e.printStackTrace();
		}

		finally {
			try {
				if (updatedWriter != null) {
					updatedWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * Writes the content to the file's relative location under the destination.
	 *
	 * @param fileName
	 * @param newContent
	 * @param destinationLocation
	 */
	public static void writeFile(File fileName, String newContent, String destinationLocation) {

		String newFile = fileName.getParentFile().getAbsolutePath();

		// retrieve the file path; a folder with no "jsp" in its path writes straight into the
		// destination
		String targetFileName = "";
		String fileNameStr = fileName.getName();

		// The target subpath is whatever follows "jsp" in the parent path, for example
		// /work/web/jsp/payments gives /payments.
		if (newFile.contains("jsp")) {
			targetFileName = newFile.substring(newFile.indexOf("jsp") + "jsp".length(), newFile.length());
		}

		// Checked second so it overrides the "jsp" result, for example /work/jsp-ns/bill gives
		// /bill instead of -ns/bill.
		if (newFile.contains("jsp-ns")) {
			targetFileName = newFile.substring(newFile.indexOf("jsp-ns") + "jsp-ns".length(), newFile.length());

		}
		FileWriter fw = null;

		try {
			File destFile = new File(destinationLocation + "/" + targetFileName + "/" + fileNameStr);
			System.out.println(" Updating File ... " + destFile.getAbsolutePath());

			if (destFile.exists()) {
				destFile.setWritable(true);
			}
			// Overwrites rather than appends. The destination directories must already exist, or
			// the IOException is printed and nothing is written.
			fw = new FileWriter(destFile);
			fw.write(newContent);

		} catch (IOException e) {
			e.printStackTrace();
		}

		finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
