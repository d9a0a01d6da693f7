/*
 * Collects resource entries from the resource files a DirectoryWalker finds under a source
 * directory, keeping text entries apart from button entries, and records for each entry the source
 * file paths that declare it. It then reads the earlier master files for the configured locale and
 * project from the translation directory and copies their translations onto matching entries. Old
 * keys that are no longer used are reported. Finally it writes each entry set into
 * alphabetical-range master tables with parallel map files in the source directory. consolidate
 * runs these steps in that order, because the merge and the writes read the maps the walk fills.
 */
package com.galtezo.i18ntools.translation;

import com.galtezo.i18ntools.utf.UTFUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

/**
 *  This tool reads all resource tables under a source directory and consolidates them into
 *  master resource files and map files.
 **/

public class TableConsolidator implements IFileProcessor
{
    private boolean _debug;
    private Properties _props;
    private File _srcDir;
    private File _transDir;
    private DirectoryWalker _walker;
    /**
     * Maps each entry to itself, so the stored instance can be fetched with any equal key and then
     * given a translation; ordered by RESOURCE_ENTRY_SORT like the other three maps.
     */
    private TreeMap _textEntries;
    private TreeMap _buttonEntries;
    /**
     * Maps each text entry to an ArrayList of the paths of the source files that declared it; the
     * list is written out as the entry's map line.
     */
    private TreeMap _textEntryMap;
    private TreeMap _buttonEntryMap;
    private String _project;
    private String _localeName;

    /****
     ** Static Methods
     ****/

    public static void main(String[] args)
    {
        // With no arguments only the usage line is printed; a wrong count also prints a message
        // first.
        if(args.length == 0) {
            usage(null);
            System.exit(1);
        }

        if(args.length != 4) {
            usage("Invalid number of arguments");
            System.exit(1);
        }

        // Exit codes: 1 for bad arguments, 2 for a bad source directory, 3 for a bad properties
        // file, 4 for a failure while consolidating.
        File srcDir = new File(args[0]);
        if(!srcDir.isDirectory()) {
            usage("Invalid sourceDir " + args[0]);
            System.exit(2);
        }

        File destDir = new File(args[1]);
        String project = args[2];
        Properties props = new Properties();

        File propsFile = new File(args[3]);
        if(!propsFile.exists() || !propsFile.isFile()) {
            usage("Invalid propsFile " + args[3]);
            System.exit(3);
        }
        // Any problem reading the properties file ends the program with code 3.
        FileInputStream is = null;
        try {
            is = new FileInputStream(propsFile);
            props.load(is);
        }
        catch(IOException ioe) {
            usage("Error reading properties file: " + ioe.getMessage());
            // System.exit does not return, so the finally block below would not run on this path;
            // the stream is closed here before exiting.
            if(is != null) {
                try {
                    is.close();
                }
                catch(Throwable t) {}
                is = null;
            }
            System.exit(3);
        }
        finally {
            if(is != null) {
                try {
                    is.close();
                }
                catch(Throwable t) {}
                is = null;
            }
        }
        propsFile = null;

        try {
            // The constructor sets the static case-insensitivity flag on TableEntry, so it must
            // run before any entries are read and compared.
            TableConsolidator tc = new TableConsolidator(srcDir, destDir, project, props);
            System.out.println("Consolidating resource tables for " +
                               srcDir.getPath() + " (" + tc._localeName + ")");
            tc.consolidate();
            System.out.println("Done generating resource tables for " +
                               srcDir.getPath() + " (" + tc._localeName + ")");
        }
        catch(Throwable t) {
            System.err.println("Error while consolidating resource tables.");
            t.printStackTrace();
            System.exit(4);
        }

        System.exit(0);
    }

    private static void usage(String msg)
    {
        String usage = "TableConsolidator sourceDir translationDir project propsFile";
        if(msg != null) {
            System.err.println(msg);
        }
        System.err.println("Usage: " + usage);
    }

    /****
     ** Instance Methods
     ****/

    /**
     * Construct an instance of the <code>TableConsolidator</code> using the specified source
     * directory in which to find the resource information and into which the master and map
     * files are written, and the translation directory holding existing translations.
     **/
    public TableConsolidator(File srcDir, File transDir, String project, Properties props)
    {
        _srcDir = srcDir;
        _transDir = transDir;
        _project = project;
        _props = props;
        // All four maps share one comparator, so an entry found in an entry map is also found in
        // the matching path map.
        _textEntries = new TreeMap(ResourceTableUtil.RESOURCE_ENTRY_SORT);
        _buttonEntries = new TreeMap(ResourceTableUtil.RESOURCE_ENTRY_SORT);
        _textEntryMap = new TreeMap(ResourceTableUtil.RESOURCE_ENTRY_SORT);
        _buttonEntryMap = new TreeMap(ResourceTableUtil.RESOURCE_ENTRY_SORT);
        // This object is the walker's callback: processDirectory calls processFile for each file
        // it accepts.
        _walker = new DirectoryWalker(ResourceTableUtil.ALLOWED_RSRC_EXTENSIONS, this, true);

        // Only the exact string "true" enables debugging; "TRUE" or "yes" leave it off.
        _debug = _props.getProperty(ResourceTableUtil.PROP_DEBUG, Boolean.FALSE.toString())
            .equals(Boolean.TRUE.toString());
        _walker.setDebug(_debug);
        _localeName = _props.getProperty(ResourceTableUtil.PROP_LOCALE, "en_US");
        boolean caseInsensitive =
            _props.getProperty(ResourceTableUtil.PROP_IGNORECASE, Boolean.FALSE.toString())
                .equals(Boolean.TRUE.toString());
        if(caseInsensitive) {
            this.debug("Using case insensitive resource entries.");
        }
        // The flag is static, so it governs comparison and hashing for every TableEntry in the
        // process, including the entries read back from old translations.
        TableEntry.setCaseInsensitive(caseInsensitive);
    }

    /**
     * Consolidate all localizable strings to a set of resource files and a set of resource map
     * files.
     **/
    public void consolidate()
        throws Exception
    {
        // Translations can only be merged after the walk has built the current entry sets, and the
        // writes must come after the merge so the files carry the translations.
        this.consolidateFiles();
        this.updateTranslations();
        // Each output name is this prefix plus a range such as "a-h" plus a table or map suffix,
        // and the files go to the source directory.
        String prefix = ResourceTableUtil.MASTER_RSRC_PREFIX + _project + ResourceTableUtil.TEXT_SUFFIX + ".";
        this.writeMasterFilesAndMaps(prefix, _srcDir, _textEntries, _textEntryMap);
        prefix = ResourceTableUtil.MASTER_RSRC_PREFIX + _project + ResourceTableUtil.BUTTON_SUFFIX + ".";
        this.writeMasterFilesAndMaps(prefix, _srcDir, _buttonEntries, _buttonEntryMap);
    }

    private void consolidateFiles()
        throws Exception
    {
        long start = System.currentTimeMillis();
        // Fills _textEntries, _buttonEntries and their path maps through processFile.
        _walker.processDirectory(_srcDir, null);
        long end = System.currentTimeMillis();
        double time = (end - start) / 1000.0;
        System.out.println("Processed " + _walker.getDirectoryCount() + " directories with " +
                           _walker.getFileCount() + " files in " + time + " seconds.");
    }

    private void updateTranslations()
        throws Exception
    {
        // Old translations are looked for under translationDir/locale/project; if either directory
        // is missing, only a warning is printed and entries keep whatever translation they were
        // read with.
        File localeDir = new File(_transDir, _localeName);
        if(!localeDir.isDirectory()) {
            System.out.println("Warning: no existing localization directory for locale " +
                               _localeName + ": " + localeDir.getPath());
            return;
        }

        File projLocaleDir = new File(localeDir, _project);
        if(!projLocaleDir.isDirectory()) {
            System.out.println("Warning: no existing project localization directory for locale " +
                               _localeName + ": " + projLocaleDir.getPath());
            return;
        }
        // No comparator is passed, so these maps order their TableEntry keys by
        // TableEntry.compareTo.
        TreeMap buttonTrans = new TreeMap();
        TreeMap textTrans = new TreeMap();

        String prefix = ResourceTableUtil.MASTER_RSRC_PREFIX + _project + ResourceTableUtil.TEXT_SUFFIX + ".";
        ResourceTableUtil.readMasterFiles(projLocaleDir, prefix, textTrans);

        prefix = ResourceTableUtil.MASTER_RSRC_PREFIX + _project + ResourceTableUtil.BUTTON_SUFFIX + ".";
        ResourceTableUtil.readMasterFiles(projLocaleDir, prefix, buttonTrans);

        this.mergeTranslations("text", _textEntries, textTrans);
        this.mergeTranslations("button", _buttonEntries, buttonTrans);
    }

    private void mergeTranslations(String type, TreeMap current, TreeMap old)
    {
        // Iterates over the old keys, so current entries that have no old translation are left
        // unchanged.
        Iterator it = old.keySet().iterator();
        while(it.hasNext()) {
            TableEntry oldEntry = (TableEntry)it.next();
            if(current.containsKey(oldEntry)) {
                // Fetches the stored current instance, because the equal old key is a different
                // object and the written files take translations from the stored one.
                TableEntry newEntry = (TableEntry)current.get(oldEntry);
                newEntry.setTranslated(oldEntry.getTranslated());
                debug("Updated translation for " + type + " key '" + newEntry.toString() + "'");
            }
            else {
                System.out.println("Warning: translation  " + type + " key '" + oldEntry.toString() +
                                   "' is no longer used.");
            }
        }
    }

    /**
     * Writes the entries in sorted order, starting a new table and map file pair when an entry
     * orders at or after the next range's starting letter under RESOURCE_ENTRY_SORT. The lower
     * bound of the first range and the upper bound of the last range are never checked, so entries
     * ordering before "a" go into the first file and everything from "q" on goes into the last.
     * For example, "apple" and "kiwi" go to the a-h and i-p files.
     */
    private void writeMasterFilesAndMaps(String prefix, File destDir, TreeMap entries,
                                         TreeMap maps)
        throws Exception
    {
        // A list of possible file grouping ranges.
        String[][] ranges = {{"a", "h"}, {"i", "p"}, {"q", "z"}};

        BufferedWriter entryWriter = null;
        BufferedWriter mapWriter = null;

        try {

            Iterator it = entries.keySet().iterator();
            TableEntry te = null;
            int currentRange = 0;

            // te holds an entry that has been read but not yet written, so one that ends a range
            // is carried over and written into the next range's files.
            while(true) {

                // Get the current entry being dealt with.
                if((te == null) && it.hasNext()) {
                    te = (TableEntry)it.next();
                }

                // If there are no open writers, open them.
                if(entryWriter == null) {
                    // Guards against advancing past the last range.
                    if(currentRange == ranges.length) {
                        throw new Exception("Unexpected program state: out of ranges.");
                    }

                    String filePrefix = prefix + ranges[currentRange][0] + "-" + ranges[currentRange][1];
                    File entryFile = new File(destDir, filePrefix + ResourceTableUtil.TABLE_SUFFIX);
                    File mapFile = new File(destDir, filePrefix + ResourceTableUtil.MAP_SUFFIX);
                    // If opening the map file fails, the entry writer opened here is still closed
                    // by the finally block.
                    entryWriter = UTFUtil.getUTFWriter(new FileOutputStream(entryFile));
                    this.debug("Writing resource table " + entryFile.getName() + " and map file " +
                               mapFile.getName());
                    mapWriter = UTFUtil.getUTFWriter(new FileOutputStream(mapFile));
                }

                // The range switch is tested before writing, so an entry past the boundary first
                // closes the current pair, then loops to open the next pair and is written there.
                if((currentRange != (ranges.length - 1)) && 
                   ((ResourceTableUtil.RESOURCE_ENTRY_SORT.compare(te, ranges[currentRange+1][0]) >= 0) || (te == null))) {

                    // We have now passed this range.
                    this.debug("Finished writing resource file and map file for range " +
                               ranges[currentRange][0] + "-" + ranges[currentRange][1] + ".");
                    entryWriter.close();
                    entryWriter = null;
                    mapWriter.close();
                    mapWriter = null;
                    ++currentRange;
                    continue;
                }

                // Write only if there are more in the master list
                // or if we are not beyond the final range.
                if(te == null) {
                    // This is reached only in the last range, so all earlier files have already
                    // been created and closed. The last pair is flushed here so a write error is
                    // reported; the closes in finally ignore theirs.
                    entryWriter.flush();
                    mapWriter.flush();
                    return;
                }

                // After the return above, te is always non-null here.
                if(te != null) {

                    // Write the next entry.
                    ResourceTableUtil.writeTableEntry(entryWriter, te);
                    // The list of source paths that processFile recorded for this entry.
                    ArrayList mapEntry = (ArrayList)maps.get(te);
                    ResourceTableUtil.writeMapEntry(mapWriter, te, mapEntry);
                    // Clearing te makes the next pass fetch the following entry.
                    te = null;
                }
            }
        }
        finally {
            // Close errors are ignored here; on the normal path both writers were already flushed.
            try {
                if(entryWriter != null) {
                    entryWriter.close();
                }
                entryWriter = null;
            }
            catch(IOException ioe) {}
            try {
                if(mapWriter != null) {
                    mapWriter.close();
                }
                mapWriter = null;
            }
            catch(IOException ioe) {}
        }
    }

    /**
     * This method is called by the DirectoryWalker for every file that is to be processed. All
     * defined resources will be added to the main <code>TableConsolidator</code> object.
     **/
    public void processFile(File src, File destDir)
        throws Exception
    {
        // Master files are written into the source directory, so a later run would find them;
        // skipping them stops consolidated output from being read back as source.
        if(src.getName().startsWith(ResourceTableUtil.MASTER_RSRC_PREFIX)) {
            this.debug("Skipping master resource file " + src.getName());
            return;
        }

        Reader srcReader = null;
        try {
            String srcName = src.getName();
            String srcPath = src.getPath();

            this.debug("Loading entries from " + srcName);

            TreeMap entries = null;
            // Each file is read into its own map first, so an entry repeated in one file is
            // recorded once and adds that file's path only once.
            TreeMap newEntries = new TreeMap();
            TreeMap entryMap = null;
            // Any file without the text table suffix is treated as a button table.
            if(srcName.endsWith(ResourceTableUtil.TEXT_TABLE_SUFFIX)) {
                entries = _textEntries;
                entryMap = _textEntryMap;
            }
            else {
                entries = _buttonEntries;
                entryMap = _buttonEntryMap;
            }

            // FileReader decodes with the platform default charset.
            srcReader = new FileReader(src);
            ResourceTableUtil.readResourceFile(srcReader, newEntries);
            Iterator it = newEntries.keySet().iterator();
            while(it.hasNext()) {
                TableEntry e = (TableEntry)it.next();
                ArrayList files = null;
                // The first file to declare an entry supplies the instance kept in the set; later
                // files only add their paths.
                if(entries.containsKey(e)) {
                    files = (ArrayList)entryMap.get(e);
                }
                else {
                    files = new ArrayList();
                    entryMap.put(e, files);
                    entries.put(e, e);
                }
                files.add(srcPath);
            }
        }
        catch(Throwable t) {
            // Wraps any failure, including an Error, with the path of the file being read.
            throw new Exception("Exception while processing file: " + src.getPath(), t);
        }
        finally {
            if(srcReader != null) {
                try {
                    srcReader.close();
                }
                catch(IOException ioe) {}
            }
        }
    }

    private void debug(String msg)
    {
        if(!_debug) {
            return;
        }
        // Debug lines go to standard output with the class name in front.
        System.out.print(TableConsolidator.class.getSimpleName() + ": ");
        System.out.println(msg);
    }
}
