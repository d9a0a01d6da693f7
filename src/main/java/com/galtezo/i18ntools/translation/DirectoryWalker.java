package com.galtezo.i18ntools.translation;

import java.io.File;
import java.io.FileFilter;

/**
 * This class is used to walk a directory, optionally creating a like named directory
 * in a specified position and then calling a processor on all files with a specified
 * extension.
 */
public class DirectoryWalker {
    private String[ ] _allowedExtensions;
    private IFileProcessor _processor;
    private boolean _createDestDirs;
    private boolean _debug;
    private int _fileCount;
    private int _dirCount;

    /**
     * Creates a DirectoryWalker capable of processing all files with the specified
     * extensions.
     * 
     * @param allowedExtensions the file name endings of the files to process.
     * @param processor the processor called for each matching file.
     * @param createDestDirs true to create destination directories when calling processFile.
     */
    public DirectoryWalker(String[] allowedExtensions, IFileProcessor processor, boolean createDestDirs) {
        if (allowedExtensions == null) {
            throw new NullPointerException("allowedExtensions must not be null");
        }
        if (processor == null) {
            throw new NullPointerException("processor must not be null");
        }
        _allowedExtensions = allowedExtensions;
        _processor = processor;
        _createDestDirs = createDestDirs;
        resetCounters();
    }

    /**
     * Processes all files in the srcDir using the registered IFileProcessor. If createDestDirs
     * was true for the constructor, then the processor is passed a destDir that is already
     * created for this class.
     * 
     * @param srcDir the source directory to process for files.
     * @param destDir the directory which will own all new files and mirror the srcDir layout.
     * @throws Exception if there is a problem processing the files.
     */
    public void processDirectory(File srcDir, File destDir) throws Exception {
        // Counted before the listing, so a directory that cannot be listed still adds one. Counts
        // accumulate across calls until resetCounters.
        _dirCount++;
        
        debug("Entering directory " + srcDir.getPath());
        
        FileFilter fileFilter = new BuilderFileFilter();
        // Directories always pass the filter, so recursion reaches every level; only files are
        // matched by extension.
        File[ ] dirContents = srcDir.listFiles(fileFilter);
        // listFiles returns null when srcDir is not a directory or cannot be read.
        if (dirContents == null) {
            // no contents?
            return;
        }
    
        for (int i = 0; i < dirContents.length; i++) {
            if (dirContents[i].isDirectory()) {
                // destination directories can be null
                File newDestDir = null;
                
                // With no destination, the subtree is still walked and the processor receives a
                // null destDir.
                if (destDir != null) {
                    newDestDir = new File(destDir, dirContents[i].getName());
                    // ensure we can use the directory, we don't create it now
                    // since we may not have files to process in it later and we
                    // don't want empty directories in the target
                    if (newDestDir.exists()) {
                        // check that it is a dir
                        if (!newDestDir.isDirectory()) {
                            // exists already but is not a dir?
                            throw new Exception("The path " + newDestDir.getPath() + " exists, but is not a directory." +
                                                " It needs to be a directory to match " + dirContents[i].getPath());
                        }   
                    }
                }
                
                processDirectory(dirContents[i], newDestDir);
            } else {
                        
                // Destination directories are made only when a file is about to be processed, so
                // subtrees with no matching files leave no empty directories behind.
                if (destDir != null && _createDestDirs) {
                    // ensure the dest dir exists
                    if (!destDir.exists()) {
                        debug("Creating destination directory: " + destDir.getPath());
                        destDir.mkdirs();
                    }
                }
                
                debug("Processing file: " + dirContents[i].getName());
                _processor.processFile(dirContents[i], destDir);
                
                // add to the count
                _fileCount++;
                debug("Finished Processing file: " + dirContents[i].getName());
            }
        }

        debug("Leaving directory " + srcDir.getPath());
    }

    /**
     * Returns true if debugging is turned on; otherwise false.
     * 
     * @return true if debugging is turned on; otherwise false.
     */
    public boolean isDebug() { return _debug; }
   
    /**
     * Turns debugging on or off for this class.
     * 
     * @param debug true to turn on debugging, otherwise false.
     */
    public void setDebug(boolean debug) { _debug = debug; }
    
    /**
     * Returns the number of files processed by processDirectory(srcDir, destDir).
     * 
     * @return the number of files processed.
     */
    public int getFileCount() { return _fileCount; }
    
    /**
     * Returns the number of directories processed by processDirectory(srcDir, destDir).
     * 
     * @return the number of directories processed.
     */
    public int getDirectoryCount() { return _dirCount; }
    
    /**
     * Rests the file and directory count for the next operation.
     */
    public void resetCounters() {
        _fileCount = 0;
        _dirCount = 0;    
    }
    
    /**
     * Outputs the specified message to System.out if debugging is turned on.
     * 
     * @param msg the message to output.
     */
    protected void debug(String msg) {
        if (!_debug) {
            return;
        }

        System.out.print("DirectoryWalker: ");
        System.out.println(msg);
    }

    private class BuilderFileFilter implements FileFilter {
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            } 
            // it's a file, filter on extension
            for (int i = 0; i < _allowedExtensions.length; i++) {
                // A case-sensitive suffix match on the whole name, so ".properties" also matches
                // "a.native.properties".
                if (pathname.getName().endsWith( _allowedExtensions[i]) ) {
                       return true;
                }
           }

           return false;
        }
    }
}
