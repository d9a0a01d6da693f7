/*
 * Walks a source directory tree and runs ResourceConverter.convertResources on each directory that
 * holds a file whose name contains the given extension text. That directory is passed as both
 * source and destination, so converted files land beside their sources. The process ends through
 * System.exit, with status 0 after the walk or with the status set by a failing conversion.
 */
package com.galtezo.i18ntools.translator;

import java.io.File;

public class ConfigNativeResourceConverter {

    public static void main(String[] args) {
        if (args.length == 0) {
            usage(null);
            System.exit(1);
        }

        // Exactly three arguments (sourceDir, destDir, extension) are required; with none at all,
        // only the usage line is printed before exiting with 1.
        if (args.length != 3) {
            usage("Invalid number of arguments");
            System.exit(1);
        }

        // check the srcDir
        if (args[0] != null && !args[0].isEmpty()) {
            // An empty first argument skips the walk entirely, and the program still exits with
            // status 0.
            File filePath = new File(args[0]);
            getResourcePath(filePath, args[1], args[2]);
        }

        System.exit(0);
    }

    private static void usage(String msg) {
        if (msg != null) {
            System.err.println(msg);
        }
        System.err.println("Usage: NativeResourceConverter sourceDir destDir extension");
    }

    /**
     * A dir that is not a directory returns at once, which also ends the recursion for
     * non-directory entries passed in below.
     */
    private static void getResourcePath(File dir, String destDir, String fileType) {
        String path = null;
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].isFile()) {
                    // The match is a substring test, so extension "properties" also matches a name
                    // such as "a.properties.bak".
                    if (children[i].getName().contains(fileType)) {
                        path = children[i].getParent();
                        if (path != null && !path.isEmpty()) {
                            // converted files are written next to their sources
                            ResourceConverter.convertResources(new String[] {path,path,fileType});
                        }
                    }
                } else {
                    // Every entry that is not a regular file is recursed into; getResourcePath
                    // ignores it unless it is a directory.
                    getResourcePath(children[i], destDir, fileType);
                }
            }
        }
    }

}
