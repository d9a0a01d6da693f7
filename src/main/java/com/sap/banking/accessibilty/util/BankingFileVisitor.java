package com.sap.banking.accessibilty.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Copies the whole source tree into the target directory. Each folder and file keeps its path
 * relative to the source directory; folders that already exist are reused and files already
 * there are replaced.
 */
public class BankingFileVisitor implements FileVisitor<Path> {

	private Path sourceDirectory;

	private Path targetDirectory;

	public BankingFileVisitor(Path sourceDirectory, Path targetDirectory) {
		this.sourceDirectory = sourceDirectory;
		this.targetDirectory = targetDirectory;
	}

	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
		Files.createDirectories(targetDirectory.resolve(sourceDirectory.relativize(dir)));
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
		Files.copy(file, targetDirectory.resolve(sourceDirectory.relativize(file)),
				StandardCopyOption.REPLACE_EXISTING);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
		throw exc;
	}

	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
		if (exc != null) {
			throw exc;
		}
		return FileVisitResult.CONTINUE;
	}
}
