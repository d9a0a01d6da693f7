package com.galtezo.i18ntools.translator;

import com.galtezo.i18ntools.translation.DirectoryWalker;
import com.galtezo.i18ntools.translation.IFileProcessor;
import com.galtezo.i18ntools.translation.ResourceTableUtil;
import com.galtezo.i18ntools.utf.UTFUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

public class ResourceConverter implements IFileProcessor {

    /**
     * Enabled only when the system property "debug" is exactly "true"; values such as "TRUE" or
     * "yes" leave it off.
     */
    private boolean _debug;

    private File _srcDir;

    private File _destDir;

    private DirectoryWalker _walker;

    public static void convertResources(String[] args) {
        if (args.length == 0) {
            usage(null);
            System.exit(1);
        }

        if (args.length != 3) {
            usage("Invalid number of arguments");
            System.exit(1);
        }

        // check the srcDir
        File srcDir = new File(args[0]);
        // The directories are checked before any conversion, so a bad destDir exits with 2 without
        // touching the source tree.
        if (!srcDir.isDirectory()) {
            usage("Invalid sourceDir " + args[0]);
            System.exit(2);
        }

        // check the destDir
        File destDir = new File(args[1]);
        if (!destDir.isDirectory()) {
            usage("Invalid destDir " + args[1]);
            System.exit(2);
        }

        String extension = args[2];

        try {
            // process the current directory
            ResourceConverter nrc = new ResourceConverter(srcDir, destDir, extension);
            System.out.println("Converting native resource files from  " + srcDir.getPath());
            nrc.convertResources();
            System.out.println("Converting native resource files from  " + srcDir.getPath());
        } catch (Throwable t) {
            System.err.println("Error while converting resources.");
            t.printStackTrace();
            System.exit(4);
        }
    }

    private static void usage(String msg) {
        if (msg != null) {
            System.err.println(msg);
        }
        System.err.println("Usage: NativeResourceConverter sourceDir destDir extension");
    }

    public ResourceConverter(File srcDir, File destDir, String extension) {
        _srcDir = srcDir;
        _destDir = destDir;
        _debug = System.getProperty("debug", Boolean.FALSE.toString()).equals(Boolean.TRUE.toString());

        _walker = new DirectoryWalker(new String[]{extension}, this, true);
        _walker.setDebug(_debug);
    }

    public void convertResources() throws Exception {
        long start = System.currentTimeMillis();
        _walker.processDirectory(_srcDir, _destDir);
        long end = System.currentTimeMillis();
        // Milliseconds are turned into seconds as a double, so 1500 ms is reported as 1.5.
        double time = (end - start) / 1000.0;
        System.out.println("Processed " + _walker.getDirectoryCount() + " directories with "
            + _walker.getFileCount() + " files in " + time + " seconds.");
    }

    @Override
    public void processFile(File src, File destDir) throws Exception {
        // Only the first ".native." is removed, so "msgs.native.properties" becomes
        // "msgs.properties"; a name without it keeps its name and replaces the source when destDir
        // is the source's own directory.
        String convertedName = src.getName().replaceFirst("\\.native\\.", ".");
        InputStream is = null;
        Reader reader = null;
        BufferedWriter writer = null;

        try {
            debug("Converting native file " + src.getName() + " to ASCII file " + convertedName);
            File destFile = new File(destDir, convertedName);
            is = new FileInputStream(src);
            // The reader now owns the stream, so is is cleared next; closing the reader in the
            // finally block then releases the file.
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
            // Any failure, including a bad encoding or an I/O error, is rethrown with the source
            // path in the message and the original as its cause.
            throw new Exception("Exception while processing file: " + src.getPath(), t);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable t) {
            }
            // Close failures are ignored so the remaining streams still get closed.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Throwable t) {
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable t) {
            }
            writer = null;
            reader = null;
        }
    }

    /**
     * Prints the message with a "TableBuilder: " prefix, and only when debug output was enabled at
     * construction.
     */
    private void debug(String msg) {
        if (!_debug) {
            return;
        }

        System.out.print("TableBuilder: ");
        System.out.println(msg);
    }
}
