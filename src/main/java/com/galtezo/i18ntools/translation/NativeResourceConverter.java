/*
 * Converts each file under a source directory whose name ends with a given extension into an
 * escaped-ASCII copy in a mirrored destination tree. main checks three arguments and exits with 1
 * for a wrong count, 2 for a path that is not a directory and 4 on any failure. The constructor
 * hands this object to a DirectoryWalker, which calls processFile once per matching file. The
 * debug system property turns on tracing here and in the walker.
 */
package com.galtezo.i18ntools.translation;

import com.galtezo.i18ntools.utf.UTFUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

public class NativeResourceConverter implements IFileProcessor {

    private boolean _debug;
    private File _srcDir;
    private File _destDir;
    private DirectoryWalker _walker;
    
    public static void main(String[] args) {
        // With no arguments only the usage line is printed, with no error message before it.
        if (args.length == 0) {
            usage(null);
            System.exit(1);
        }
        
        if (args.length != 3) {
            usage("Invalid number of arguments");
            System.exit(1);
        }

        // Both directories must already exist; the walker creates only the subdirectories below
        // destDir.
        File srcDir = new File(args[0]);
        if (!srcDir.isDirectory()) {
            usage("Invalid sourceDir " + args[0]);
            System.exit(2);
        }
        
        File destDir = new File(args[1]);
        if (!destDir.isDirectory()) {
            usage("Invalid destDir " + args[1]);
            System.exit(2);
        }
        
        String extension = args[2];

        try {
            NativeResourceConverter nrc = new NativeResourceConverter(srcDir, destDir, extension);
            System.out.println("Converting native resource files from  " + srcDir.getPath());
            nrc.convertResources();
            System.out.println("Converting native resource files from  " + srcDir.getPath());

        } catch (Throwable t) {
            System.err.println("Error while converting resources.");
            t.printStackTrace();
            System.exit(4);
        }
        
        System.exit(0);
    }
    
    private static void usage(String msg) {
        if (msg != null) {
            System.err.println(msg);
        }
        System.err.println("Usage: NativeResourceConverter sourceDir destDir extension");
    }
    
    public NativeResourceConverter(File srcDir, File destDir, String extension) {
        _srcDir = srcDir;
        _destDir = destDir;
        
        // Debug is on only when the property is exactly "true", so "TRUE" or "yes" leaves it off.
        _debug = System.getProperty("debug", Boolean.FALSE.toString()).equals(Boolean.TRUE.toString());
        
        // The single extension is matched as a name suffix, and true makes the walker create
        // destDir before each file is handed to processFile.
        _walker = new DirectoryWalker(new String[ ] { extension}, this, true);
        _walker.setDebug(_debug);
    }

    public void convertResources() throws Exception {
        long start = System.currentTimeMillis();
        
        _walker.processDirectory(_srcDir, _destDir);
        
        long end = System.currentTimeMillis();
        
        // Elapsed milliseconds become seconds, e.g. 1500 ms prints as 1.5.
        double time = (end - start)/1000.0;
        System.out.println("Processed " + _walker.getDirectoryCount() + 
                           " directories with " + _walker.getFileCount() + 
                           " files in " + time + " seconds.");
    }

    @Override
    public void processFile(File src, File destDir) throws Exception {
        // e.g. MyResource_xx_XXXX.native.properties
        // should be mapped to
        // MyResource_xx_XXXX.properties
        
        String convertedName = src.getName().replaceFirst("\\.native\\.", ".");
        
        InputStream is = null;
        Reader reader = null;
        BufferedWriter writer = null;
        
        try {
            debug("Converting native file " + src.getName() +
                  " to ASCII file " + convertedName);

            // Only the first ".native." is replaced, so A_fr.native.properties becomes
            // A_fr.properties; a name without that marker keeps its name.
            File destFile = new File(destDir, convertedName);

            is = new FileInputStream(src);
            // Once wrapped, the stream is cleared so that closing it is left to the reader in the
            // finally block.
            reader = UTFUtil.getUTFReader(is);
            is = null;
            // The whole source is read before the destination is opened, so a file converted
            // onto itself keeps all its lines.
            String text = ResourceTableUtil.readFile(reader).toString();
            
            writer = new BufferedWriter(new FileWriter(destFile));
    
            UTFUtil.streamToEscapedASCII(new StringReader(text), writer);
            // Flushed here so a write error is reported; the close below ignores it.
            writer.flush();
        } catch (Throwable t) {
            // Any Throwable, errors included, is rethrown with the source path and the original as
            // its cause, which stops the walk.
            throw new Exception("Exception while processing file: " + src.getPath(), t);
        } finally {
            // Each close has its own try, so one failing close does not skip the others.
            try { if (is != null) is.close(); } catch (Throwable t) {}
            try { if (writer != null) writer.close(); } catch (Throwable t) {}
            try { if (reader != null) reader.close(); } catch (Throwable t) {}
            writer = null;
            reader = null;
            
        }
    }
    
    private void debug(String msg) {
        if (!_debug) {
            return;
        }

        System.out.print("TableBuilder: ");
        System.out.println(msg);
    }
}
