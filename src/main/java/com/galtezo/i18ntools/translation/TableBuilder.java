/*
 * Scans source files for localizable strings using one shared regular expression and writes two
 * sorted resource tables per file into a mirrored destination tree: a text table for L10N tags and
 * setL10NProperty values, and a button table for input values and img alt text. main checks the
 * arguments, loads the properties file, builds a TableBuilder and calls buildTables. buildTables
 * hands either the whole source directory or each listed root subdirectory to a DirectoryWalker.
 * The walker calls back processFile for each file it selects. The constructor sets a static
 * case-insensitivity flag on TableEntry, so that setting applies to every entry built in the
 * process.
 */
package com.galtezo.i18ntools.translation;

import com.galtezo.i18ntools.regex.Expression;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;

/**
 * Acts as the walker's file callback: the walker is constructed with this instance and calls
 * processFile for each selected file.
 */
public class TableBuilder implements IFileProcessor
{
    private File _srcDir;
    private File _destDir;
    /**
     * Holds the configuration read in main; the constructor reads the debug, locale and
     * ignore-case settings from it.
     */
    private Properties _props;
    private DirectoryWalker _walker;
    private boolean _debug;
    /**
     * Relative subdirectory names split from the fourth argument; null means the whole source tree
     * is processed in one pass.
     */
    private String[] _rootDirs;
    /**
     * Only shown in the start and finish messages; it defaults to en_US when the property is
     * absent.
     */
    private String _localeName;
    
    public static void main(String[] args)
    {
        // Running with no arguments prints just the usage line and exits with 1, the same code as
        // a wrong argument count.
        if (args.length == 0)
        {
            usage(null);
            System.exit(1);
        }
        
        // Exit codes: 1 for argument count, 2 for a bad directory, 3 for the properties file, 4
        // for any failure while building, and 0 for success.
        if ((args.length < 3) || (args.length > 4))
        {
            usage("Invalid number of arguments");
            System.exit(1);
        }
        
        File srcDir = new File(args[0]);
        if (!srcDir.isDirectory())
        {
            usage("Invalid sourceDir " + args[0]);
            System.exit(2);
        }
        
        File destDir = new File(args[1]);
        if (!destDir.isDirectory())
        {
            usage("Invalid destDir " + args[1]);
            System.exit(2);
        }
        
        Properties props = new Properties();
        File propsFile = new File(args[2]);
        if (!propsFile.exists() || !propsFile.isFile())
        {
            usage("Invalid propsFile " + args[2]);
            System.exit(3);
        }
        
        FileInputStream is = null;
        try
        {
            is = new FileInputStream(propsFile);
            props.load(is);
        }
        catch (IOException ioe)
        {
            usage("Error reading properties file: " + ioe.getMessage());
            // The stream is closed here because System.exit does not return, so the finally block
            // below never runs on this path.
            if (is != null)
            {
                try { is.close(); } catch (Throwable t) { }
                is = null;
            }
            System.exit(3);
        }
        finally
        {
            if (is != null)
            {
                try { is.close(); } catch (Throwable t) { }
                is = null;
            }
        }
        
        propsFile = null;
        
        String[] rootDirs = null;
        if (args.length > 3)
        {
            // For example "admin:public/help" gives ["admin", "public/help"]; an empty piece from
            // "a::b" is skipped later in buildTables.
            rootDirs = args[3].split(":");
        }
        
        try
        {
            TableBuilder tb = new TableBuilder(srcDir, destDir, props, rootDirs);
            System.out.println("Generating resource tables for " + srcDir.getPath()
                            + " (" + tb._localeName + ")");
            tb.buildTables();
            System.out.println("Done generating resource tables for " + srcDir.getPath()
                            + " (" + tb._localeName + ")");
        }
        catch (Throwable t)
        {
            System.err.println("Error while generating resource tables.");
            t.printStackTrace();
            System.exit(4);
        }
        
        System.exit(0);
    }
    
    private static void usage(String msg)
    {
        if (msg != null)
        {
            System.err.println(msg);
        }
        System.err.println("Usage: TableBuilder sourceDir destDir propsFile [rootDirs]");
    }
        
    /**
     * Stores the arguments and configures the walker and TableEntry; no files are touched until
     * buildTables is called.
     */
    public TableBuilder(File sourceDir, File destDir, Properties props, String[] rootDirs)
    {
        _srcDir = sourceDir;
        _destDir = destDir;
        _props = props;
        _walker = new DirectoryWalker(ResourceTableUtil.ALLOWED_JSP_EXTENSIONS, this, true);
        _rootDirs = rootDirs;
        
        // Only the exact lowercase string "true" enables debugging, because the check uses equals;
        // "TRUE" or "yes" leave it off.
        _debug = _props.getProperty(ResourceTableUtil.PROP_DEBUG, Boolean.FALSE.toString())
            .equals(Boolean.TRUE.toString());
        _walker.setDebug(_debug);

        _localeName = _props.getProperty(ResourceTableUtil.PROP_LOCALE, "en_US");

        boolean caseInsensitive =
            _props.getProperty(ResourceTableUtil.PROP_IGNORECASE, Boolean.FALSE.toString())
                .equals(Boolean.TRUE.toString());
        if (caseInsensitive)
        {
            debug("Using case insensitive resource entries.");
        }
        // A static setting, so it must be made before any TableEntry is created or compared in
        // processFile.
        TableEntry.setCaseInsensitive(caseInsensitive);
        debug("Using pattern: " + ResourceTableUtil.SEARCH_PATTERN.pattern());
    }
    
    /**
     * Walks the selected directories, then prints totals; any exception from processFile
     * propagates to the caller unchanged.
     */
    public void buildTables() throws Exception
    {
        long start = System.currentTimeMillis();
        
        if (_rootDirs != null)
        {
            for (int i = 0; i < _rootDirs.length; i++)
            {
                // Null or empty root names, such as those produced by consecutive colons, are
                // skipped silently.
                if (_rootDirs[i] == null || _rootDirs[i].length() == 0)
                {
                    continue;
                }
                
                // A root containing ".." followed by the platform separator is skipped, and the
                // skip is reported only in debug output.
                if (_rootDirs[i].indexOf(".." + File.separator) != -1)
                {
                    debug("Skipping invalid directory " + _rootDirs[i]);
                }
                else
                {
                    // Source and destination are both resolved with the same relative name, so
                    // output mirrors the input layout under destDir.
                    File subSrcDir = new File(_srcDir, _rootDirs[i]);
                    File subDestDir = new File(_destDir, _rootDirs[i]);

                    System.out.println("Processing " + subSrcDir.getPath());
                    _walker.processDirectory(subSrcDir, subDestDir);
                }
            }
        }
        else
        {
            _walker.processDirectory(_srcDir, _destDir);
        }
        
        long end = System.currentTimeMillis();
        
        // For example, 2500 ms becomes 2.5 seconds. The counts printed below add up over all roots
        // because a single walker is reused.
        double time = (end - start) / 1000.0;
        
        System.out.println("Processed " + _walker.getDirectoryCount() + " directories with "
                        + _walker.getFileCount() + " files in " + time + " seconds.");
    }

    /**
     * Call Back Implementation.
     * Process the given file.
     * @param src   File to process
     * @param destDir   Directory to write the processed files into.
     * @throws Exception If an error occurs during processing.  The "src" file is
     * associated with the given exception.
     */
    @Override
    public void processFile(File src, File destDir) throws Exception
    {
        // Output names append a suffix to the full source name, extension included, so each source
        // file yields exactly two table files in destDir.
        File textFile = new File(destDir, src.getName() + ResourceTableUtil.TEXT_TABLE_SUFFIX);
        File buttonFile = new File(destDir, src.getName() + ResourceTableUtil.BUTTON_TABLE_SUFFIX);
        
        BufferedWriter textWriter = null;
        BufferedWriter buttonWriter = null;
        Reader srcReader = null;
        
        try
        {
            // Passing false truncates any existing table, so the two files are rewritten from
            // scratch on every run.
            textWriter = new BufferedWriter(new FileWriter(textFile, StandardCharsets.UTF_8, false));
            buttonWriter = new BufferedWriter(new FileWriter(buttonFile, StandardCharsets.UTF_8, false));
            srcReader = new FileReader(src, StandardCharsets.UTF_8);
            
            // The whole source is read into memory because the pattern is matched across the
            // complete contents, not line by line.
            StringBuffer srcContents = ResourceTableUtil.readFile(srcReader);
            
            int[] l10nGrp;
            int[] l10nIdGrp;
            int[] l10nTextGrp;
            int[] inputGrp;
            int[] inputAttr1Grp, inputAttr2Grp, inputValGrp;
            int[] imgGrp;
            int[] imgAltGrp;
            int[] setPropGrp;
            int[] setPropAttr1Grp, setPropAttr2Grp, setPropIdGrp, setPropValGrp;
            
            debug("Beginning search...");
            Matcher mat = ResourceTableUtil.SEARCH_PATTERN.matcher(srcContents);
            
            // Each lookup returns the group numbers bound to a name. The value and id names occur
            // at two group positions: [0] is used when the ATTR1 group matched, and [1] is used
            // otherwise.
            l10nGrp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.L10N_TOP, 1);
            l10nIdGrp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.L10N_ID, 1);
            l10nTextGrp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.L10N_TEXT, 1);
            inputGrp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.INPUT_TOP, 1);
            inputAttr1Grp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.INPUT_ATTR1, 1);
            inputAttr2Grp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.INPUT_ATTR2, 1);
            inputValGrp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.INPUT_VALUE, 2);
            imgGrp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.IMG_TOP, 1);
            imgAltGrp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.IMG_ALT, 1);
            setPropGrp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.SETPROP_TOP, 1);
            setPropAttr1Grp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.SETPROP_ATTR1, 1);
            setPropAttr2Grp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.SETPROP_ATTR2, 1);
            setPropIdGrp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.SETPROP_ID, 2);
            setPropValGrp = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference(ResourceTableUtil.SETPROP_VAL, 2);
            
            // Entries are both key and value, so entries equal under RESOURCE_ENTRY_SORT collapse
            // to one and are written in that sort order.
            TreeMap textEntries = new TreeMap(ResourceTableUtil.RESOURCE_ENTRY_SORT);
            TreeMap buttonEntries = new TreeMap(ResourceTableUtil.RESOURCE_ENTRY_SORT);
            
            while (mat.find())
            {
                debug("    Found match: ]]]" + mat.group(0) + "[[[");

                // A well-formed match sets exactly one of these four top-level groups. Each branch
                // below throws if any later group is also set, and the final else throws if none
                // is set.
                String l10n = mat.group(l10nGrp[0]);
                String input = mat.group(inputGrp[0]);
                String img = mat.group(imgGrp[0]);
                String setProp = mat.group(setPropGrp[0]);

                if (l10n != null)
                {
                    String l10nId = mat.group(l10nIdGrp[0]);
                    String l10nText = mat.group(l10nTextGrp[0]);

                    debug("    L10NStart: " + (l10nId == null ? "" : ("id: '" + l10nId + "' "))
                        + "l10nText: '" + l10nText + "'");

                    if ((input != null) || (img != null) || (setProp != null))
                    {
                        debug(mat, ResourceTableUtil.SEARCH_EXPRESSION);
                        throw new Exception("Error during processing, found L10N tag, but "
                            + (input == null ? "" : ("input='" + input + "' "))
                            + (img == null ? "" : ("img='" + img + "' "))
                            + (setProp == null ? "" : ("setL10NProperty='" + setProp + "' "))
                            + "is present. File " + src.getPath()
                            + " is malformed or regular expression needs to be revised.");
                    }

                    // Bad characters only produce warnings on stdout; the entry is still added to
                    // the table.
                    checkValue(src, l10nText, mat);
                    TableEntry entry = new TableEntry(ResourceTableUtil.encodeEntry(l10nText),
                        ResourceTableUtil.encodeEntry(l10nId));

                    textEntries.put(entry, entry);
                }
                else if (input != null)
                {
                    // Exactly one of the two attribute alternatives should match. Both being set
                    // is rejected, and neither being set falls through to the second value group.
                    String inputAttr1 = mat.group(inputAttr1Grp[0]);
                    String inputAttr2 = mat.group(inputAttr2Grp[0]);
                    String inputVal = null;
                    if (inputAttr1 != null)
                    {
                        if (inputAttr2 == null)
                        {
                            inputVal = mat.group(inputValGrp[0]);
                        }
                        else
                        {
                            debug(mat, ResourceTableUtil.SEARCH_EXPRESSION);
                            throw new Exception("Error during processing, inputAttr1 group was non-null but "
                                + "inputAttr2 group was also non-null. File " + src.getPath()
                                + " is malformed or regular expression needs to be revised.");
                        }
                    }
                    else
                    {
                        inputVal = mat.group(inputValGrp[1]);
                    }

                    debug("    <input> value: '" + inputVal + "'");

                    if ((img != null) || (setProp != null))
                    {
                        debug(mat, ResourceTableUtil.SEARCH_EXPRESSION);
                        throw new Exception("Error during processing, found <input> tag, but "
                            + (img == null ? "" : ("img='" + img + "' "))
                            + (setProp == null ? "" : ("setL10NProperty='" + setProp + "' "))
                            + "is present. File " + src.getPath()
                            + " is malformed or regular expression needs to be revised.");
                    }

                    checkValue(src, inputVal, mat);
                    // Button entries carry only the encoded value and no id, unlike text entries.
                    TableEntry entry = new TableEntry(ResourceTableUtil.encodeEntry(inputVal));
                    buttonEntries.put(entry, entry);
                }
                else if (img != null)
                {
                    String imgAlt = mat.group(imgAltGrp[0]);

                    debug("    <img> alt: " + imgAlt);

                    if (setProp != null)
                    {
                        debug(mat, ResourceTableUtil.SEARCH_EXPRESSION);
                        throw new Exception("Error during processing, found <img> tag, but "
                            + (setProp == null ? "" : ("setL10NProperty='" + setProp + "' "))
                            + "is present. File " + src.getPath()
                            + " is malformed or regular expression needs to be revised.");
                    }

                    checkValue(src, imgAlt, mat);
                    TableEntry entry = new TableEntry(ResourceTableUtil.encodeEntry(imgAlt));
                    buttonEntries.put(entry, entry);
                }
                else if (setProp != null)
                {
                    String setPropAttr1 = mat.group(setPropAttr1Grp[0]);
                    String setPropAttr2 = mat.group(setPropAttr2Grp[0]);
                    String l10nId = null;
                    String value = null;

                    // Follows the same two-alternative rule as the input branch, but both id and
                    // value are read from the alternative that matched.
                    if (setPropAttr1 != null)
                    {
                        if (setPropAttr2 == null)
                        {
                            l10nId = mat.group(setPropIdGrp[0]);
                            value = mat.group(setPropValGrp[0]);
                        }
                        else
                        {
                            debug(mat, ResourceTableUtil.SEARCH_EXPRESSION);
                            throw new Exception("Error during processing, setPropAttr1 group was non-null but "
                                + "setPropAttr2 group was also non-null. File " + src.getPath()
                                + " is malformed or regular expression needs to be revised.");
                        }
                    }
                    else
                    {
                        l10nId = mat.group(setPropIdGrp[1]);
                        value = mat.group(setPropValGrp[1]);
                    }

                    debug("    <setL10NProperty: " + (l10nId == null ? "" : ("id: '" + l10nId + "' "))
                        + "value: '" + value + "'");

                    checkValue(src, value, mat);
                    TableEntry entry = new TableEntry(ResourceTableUtil.encodeEntry(value),
                        ResourceTableUtil.encodeEntry(l10nId));

                    // setL10NProperty values go to the text table with their id, the same as L10N
                    // tags.
                    textEntries.put(entry, entry);
                }
                else
                {
                    debug("    Unhandled match: ");
                    debug(mat, ResourceTableUtil.SEARCH_EXPRESSION);
                    
                    // Reached only if the pattern matched while none of the four top groups took
                    // part, so the file is rejected rather than partly tabled.
                    throw new Exception("Unhandled match in File " + src.getPath() + ": "
                        + mat.group(0));
                }
            }
            debug("...searching complete.");
            
            debug("Writing text file " + textFile.getName());
            // Nothing is written until every match has been scanned, so an exception on any match
            // leaves both tables empty.
            ResourceTableUtil.writeResourceFile(textWriter, textEntries);
            
            debug("Writing button file " + buttonFile.getName());
            ResourceTableUtil.writeResourceFile(buttonWriter, buttonEntries);
            // Flushed here so a write error is reported; the closes below ignore theirs.
            textWriter.flush();
            buttonWriter.flush();
        }
        catch (Throwable t)
        {
            // Wraps every Throwable, keeping it as the cause, so the message always names the
            // source file being processed.
            throw new Exception("Exception while processing file: " + src.getPath(), t);
        }
        finally
        {
            // Each close is tried on its own so that one failure does not skip the rest.
            try { if (textWriter != null) textWriter.close(); } catch (Throwable t) { }
            try { if (buttonWriter != null) buttonWriter.close(); } catch (Throwable t) { }
            try { if (srcReader != null) srcReader.close(); } catch (Throwable t) { }
            textWriter = null;
            buttonWriter = null;
            srcReader = null;
        }
    }
    
    /**
     * Scans the value for BAD_VALUE_PATTERN and prints one warning per occurrence, plus the full
     * enclosing match for context; it never throws for a bad value.
     */
    private void checkValue(File srcFile, String value, Matcher top)
    {
        Matcher mat = ResourceTableUtil.BAD_VALUE_PATTERN.matcher(value);

        while (mat.find())
        {
            System.out.println("Warning: Found " + mat.group(0)
                + " in resource key in file " + srcFile.getPath());
            System.out.println("         Source match is: " + top.group(0));
        }
    }

    /**
     * Messages are built at the call site even when debugging is off; only the printing is
     * skipped.
     */
    private void debug(String msg)
    {
        if (!_debug)
            return;
            
        System.out.print("TableBuilder: ");
        System.out.println(msg);
    }
    
    /**
     * Dumps the match and the expression's group layout before an exception is thrown, so the
     * failing text can be compared against the group numbers.
     */
    private void debug(Matcher mat, Expression expr)
    {
        if (!_debug)
            return;
            
        debug("Matcher: " + mat.groupCount() + " groups");
        // Uses <= because group 0 is the whole match and groups run from 1 up to groupCount;
        // groups that did not take part are skipped.
        for (int i = 0; i <= mat.groupCount(); i++)
        {
            if (mat.group(i) != null)
            {
                debug("    " + i + ": " + mat.group(i));
            }
        }
        
        if (expr != null)
        {
            // Lists the group numbers for every named reference, not only the ones processFile
            // reads, so the whole layout is visible in one dump.
            String[] namedRefs = expr.getNamedReferences();
            for (int i = 0; i < namedRefs.length; i++)
            {
                StringBuffer sb = new StringBuffer("Named reference \"").append(namedRefs[i])
                    .append("\" groups:");
                int[] groups = expr.getNamedReference(namedRefs[i]);
                for (int j = 0; j < groups.length; j++)
                {
                    sb.append(" ").append(groups[j]);
                }
                debug(sb.toString());
            }
        }
    }
}
