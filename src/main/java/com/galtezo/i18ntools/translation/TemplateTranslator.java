/*
 * Rewrites JSP templates by copying each source file to a destination tree and replacing every
 * translatable string the search pattern finds with the translation looked up in resource tables.
 * The command-line entry point checks its arguments and loads the properties file, then builds a
 * translator and calls translateTemplates. The constructor reads the text and button resource
 * tables for the configured locale and project, and sets up a DirectoryWalker with this object as
 * its file processor. processFile matches the pattern over a whole file, copies the text between
 * matches and writes translations in place of the matched spans. The lookup maps, the not-found
 * maps and a shared char buffer are held by the instance and used across every processed file.
 */
package com.galtezo.i18ntools.translation;

import com.galtezo.i18ntools.regex.Expression;
import com.galtezo.i18ntools.utf.UTFUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;

/**
 * Generates a set of JSP templates in which every translatable
 * string is replaced with its translated resource.
 */
public class TemplateTranslator implements IFileProcessor
{
    /**
     * Tag written in place of the setLocalizedProperty tag name.
     */
    public static final String SET_PROPERTY_TAG = "setProperty";

    /**
     * Resource entry type that identifies a text (as opposed to button) resource
     * type.
     */
    public static final String TYPE_TEXT = "text";

    /**
     * Resource entry type that identifies a button (as opposed to text) resource
     * type.
     */
    public static final String TYPE_BUTTON = "button";


    /**
     * Main method to execute the tool from the command line.
     * See usage statement for full description of the arguments.  Exit codes are
     * 0: success, 1: no args or wrong number of args, 2: bad path,
     * 3: cannot read properties file, 4: error during translation.
     * @param args cmdline args
     */
    public static void main (String[] args)
    {
        // With no arguments only the usage line is printed, with no message before it.
        if (args.length == 0) {
            usage (null);
            System.exit (1);
        }

        // sourceDir, destDir, transRoot, project, props, OPT: rootDirs
        if ((args.length < 5) || (args.length > 6)) {
            // Five arguments are required and a sixth, the colon-separated root directory list, is
            // optional.
            usage ("Invalid number of arguments");
            System.exit (1);
        }

        File srcDir = new File (args[0]);
        if (!srcDir.isDirectory ()) {
            usage ("Invalid sourceDir " + args[0]);
            System.exit (2);
        }

        File destDir = new File (args[1]);
        if (!destDir.isDirectory ()) {
            usage ("Invalid destDir " + args[1]);
            System.exit (2);
        }

        File transRoot = new File (args[2]);
        // A transRoot that does not exist passes this check; only an existing path that is not a
        // directory is rejected. A missing transRoot later leads to the constructor's warning and
        // untranslated output.
        if ((!transRoot.isDirectory ()) && (transRoot.exists ())) {
            // if the transRoot does not exist yet, that's OK
            usage ("Invalid transDir " + args[2]);
            System.exit (2);
        }

        String project = args[3];

        Properties props = new Properties ();
        File propsFile = new File (args[4]);
        if (!propsFile.exists () || !propsFile.isFile ()) {
            usage ("Invalid propsFile " + args[4]);
            System.exit (3);
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream (propsFile);
            props.load (is);

        } catch (IOException ioe) {
            usage ("Error reading properties file: " + ioe.getMessage ());
            // The stream is closed here because System.exit does not return, so the finally block
            // below never runs on this path.
            if (is != null) {
                try { is.close (); }
                catch (Throwable t) { }
                is = null;
            }
            System.exit (3);

        } finally {
            if (is != null) {
                try { is.close (); }
                catch (Throwable t) { }
                is = null;
            }
        }
        propsFile = null;

        // handle optional rootDirs parm... if none, then null
        String[] rootDirs = null;
        if (args.length > 5) {
            // For example "web:admin" gives {"web", "admin"}; an empty piece such as the middle of
            // "web::admin" is skipped later in translateTemplates.
            rootDirs = args[5].split (":");
        }

        try {
            // Any failure to load the resource tables is thrown from here and ends the run with
            // exit code 4, the same as a translation error.
            TemplateTranslator tt = new TemplateTranslator (srcDir, destDir,
                transRoot, project, props, rootDirs);

            System.out.println ("Generating translated templates for " + srcDir.getPath () + " and locale " +
                tt.getLocaleName ());

            tt.translateTemplates ();
            System.out.println ("Done generating translated templates for " + srcDir.getPath () + " and locale " +
                tt.getLocaleName ());

        } catch (Throwable t) {
            System.err.println ("Error while translating templates.");
            t.printStackTrace ();
            System.exit (4);
        }

        System.exit (0);
    }


    private static void usage (String msg)
    {
        if (msg != null) {
            System.err.println (msg);
        }

        System.err.println ("Usage: TemplateTranslator sourceDir destDir transRoot project propsFile [rootDirs]");
    }


    /**
     * Creates a new TemplateTranslator that translates the templates in the specified
     * sourceDir->destDir with the resources found in transRoot/locale/project.
     * The specified Properties are used to determine the locale (property name
     * locale) and optionally set other options (debug, ignorecase).
     * @param sourceDir
     * @param destDir
     * @param transRoot
     * @param project
     * @param props
     * @param rootDirs OPTIONAL. rootDirs to search under sourceDir.  If not present,
     * all directories will be searched.
     * @throws Exception if unable to load the translation resources
     */
    public TemplateTranslator (File sourceDir, File destDir, File transRoot, String project,
        Properties props, String[] rootDirs) throws Exception
    {
        _srcDir = sourceDir;
        _destDir = destDir;
        _props = props;
        // Only files whose extensions are in ALLOWED_JSP_EXTENSIONS are passed to this object as
        // the file processor.
        _walker = new DirectoryWalker (ResourceTableUtil.ALLOWED_JSP_EXTENSIONS,
            this, true);   // always recurse through subdirectories
        _rootDirs = rootDirs;
        _charBuff = new char[1024];

        // The flag is on only when the property text equals "true" exactly, so "TRUE" or "yes"
        // leave debugging off; the same rule applies to the ignorecase property.
        _debug = _props.getProperty (ResourceTableUtil.PROP_DEBUG, Boolean.FALSE.toString ()).equals (Boolean.TRUE.toString ());
        _walker.setDebug (_debug);

        boolean caseInsensitive = _props.getProperty (ResourceTableUtil.PROP_IGNORECASE, Boolean.FALSE.toString ()).equals (Boolean.TRUE.toString ());
        if (caseInsensitive) {
            debug ("Using case insensitive resource entries.");
        }
        // Called before any TableEntry is built or any resource file is read below.
        TableEntry.setCaseInsensitive (caseInsensitive);

        // Defaults to en_US when the properties give no locale; the name also serves as the
        // subdirectory under transRoot.
        _localeName = _props.getProperty (ResourceTableUtil.PROP_LOCALE, "en_US");

        // The translation maps stay null when no translated resources are available
        _textEntries = null;
        _buttonEntries = null;

        // The notFound maps are so that we only print each non-matching
        // resource message once
        _nfTextEntries = new TreeMap (ResourceTableUtil.RESOURCE_ENTRY_SORT);
        _nfButtonEntries = new TreeMap (ResourceTableUtil.RESOURCE_ENTRY_SORT);

        // Read in the translated resources
        File transDir = new File (transRoot, _localeName);
        // Resources come from transRoot/locale/project. If either directory is missing, a warning
        // is printed and both lookup maps stay null, so writeTranslatedResource writes each entry
        // as it was built from the source.
        if (!transDir.isDirectory ()) {
            System.out.println ("Warning: Translated resources could not be read because " + transDir + " is not a directory.");

        } else {
            transDir = new File (transDir, project);
            if (transDir.isDirectory ()) {
                try {
                    // Both maps are created before reading, so a failure while reading leaves them
                    // non-null, but the constructor then throws and the translator is never used.
                    _textEntries = new TreeMap (ResourceTableUtil.RESOURCE_ENTRY_SORT);
                    _buttonEntries = new TreeMap (ResourceTableUtil.RESOURCE_ENTRY_SORT);
                    debug ("Reading resources from " + transDir.getPath ());
                    // Text and button tables are read from files whose names share the master
                    // prefix and project but differ by the text or button suffix.
                    String prefix = ResourceTableUtil.MASTER_RSRC_PREFIX + project + ResourceTableUtil.TEXT_SUFFIX + ".";
                    ResourceTableUtil.readMasterFiles (transDir, prefix, _textEntries);

                    prefix = ResourceTableUtil.MASTER_RSRC_PREFIX + project + ResourceTableUtil.BUTTON_SUFFIX + ".";
                    ResourceTableUtil.readMasterFiles (transDir, prefix, _buttonEntries);

                } catch (Throwable t) {
                    throw new Exception ("Unable to load resources from " + transDir.getPath (), t);
                }
            } else {
                System.out.println ("Warning: Translated resources could not be read because " + transDir + " is not a directory.");
            }
    	}

        debug ("Using pattern: " + ResourceTableUtil.SEARCH_PATTERN.pattern ());
    }


    /**
     * Translates the templates of the source directory (or of the root
     * directories beneath it, if specified) into the destination directory.
     * @throws Exception if unable to process a file
     */
    public void translateTemplates () throws Exception
    {
        long start = System.currentTimeMillis ();

        // Translate each of the root directories
        if (_rootDirs != null) {
            for (int i = 0; i < _rootDirs.length; i++) {
                if ((_rootDirs[i] == null) || (_rootDirs[i].length () == 0)) {
                    // skip nulls/empties
                    continue;
                }

                // The check looks for ".." followed by the platform separator, the same string
                // that File.separator supplies.
                if (_rootDirs[i].indexOf ("..".concat (File.separator)) != -1) {
                     // skip entries that contain '../' to prevent hacks
                     // ("..\" on Windows)
                    debug ("Skipping invalid directory " + _rootDirs[i]);
                    continue;
                }

                File subSrcDir = new File (_srcDir, _rootDirs[i]);
                File subDestDir = new File (_destDir, _rootDirs[i]);

                System.out.println ("Processing " + subSrcDir.getPath ());
                _walker.processDirectory (subSrcDir, subDestDir);
            }
        } else {
            _walker.processDirectory (_srcDir, _destDir);
        }

        long end = System.currentTimeMillis ();

        // Milliseconds are converted to seconds, for example 2500 ms prints as 2.5 seconds.
        double time = (end - start) / 1000.0;
        System.out.println ("Processed " + _walker.getDirectoryCount () +
            " directories with " + _walker.getFileCount () + " files in " +
            time + " seconds.");
    }


    /**
     * Processes a file, writing the output to the destDir.
     * @param src The file to translate.
     * @param destDir The location of the destination directory.  Used by the DirectoryWalker.
     * @throws Exception if unable to process the file.
     */
    @Override
    public void processFile (File src, File destDir) throws Exception
    {
        // The output keeps the source file's name and overwrites any existing file, since the
        // stream is opened without append.
        File destFile = new File (destDir, src.getName ());

        BufferedWriter destWriter = null;
        Reader srcReader = null;
        try {
            destWriter = UTFUtil.getUTFWriter (new FileOutputStream (destFile, false));
            srcReader = new FileReader (src, StandardCharsets.UTF_8);

            // The whole source is read into memory so the matcher can run over it and writeText
            // can copy any range by index.
            StringBuffer srcContents = ResourceTableUtil.readFile (srcReader);


            debug ("Beginning replacement...");

            Matcher mat = ResourceTableUtil.SEARCH_PATTERN.matcher (srcContents);

            // Each lookup gives the capture-group numbers for a named reference in the search
            // expression. The second argument is 2 for the names read at indexes 0 and 1 below,
            // where the value or id appears in two alternative attribute orders.
            int l10n[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.L10N_TOP, 1);

            int l10nIdGrp[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.L10N_ID, 1);
            int l10nText[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.L10N_TEXT, 1);

            int input[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.INPUT_TOP, 1);
            int inputAttr1[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.INPUT_ATTR1, 1);
            int inputAttr2[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.INPUT_ATTR2, 1);
            int inputVal[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.INPUT_VALUE, 2);

            int img[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.IMG_TOP, 1);
            int imgAlt[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.IMG_ALT, 1);

            int setLocalizedProperty[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.SETPROP_TOP, 1);
            int setLocalizedPropertyTag[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.SETPROP_TAG, 1);
            int setLocalizedPropertyAttr1[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.SETPROP_ATTR1, 1);
            int setLocalizedPropertyAttr2[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.SETPROP_ATTR2, 1);
            int setLocalizedPropertyL10NIdAttr[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.SETPROP_ID_ATTR, 2);
            int setLocalizedPropertyL10NId[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.SETPROP_ID, 2);
            int setLocalizedPropertyValue[] = ResourceTableUtil.SEARCH_EXPRESSION.getNamedReference (ResourceTableUtil.SETPROP_VAL, 2);

            TableEntry tableEntry;

            // Index of the first source character not yet written. Each branch copies up to the
            // start of its replaced span, writes the translation, then moves this index past the
            // span, so spans are skipped and all other text is copied once.
            int lastEndIdx = 0;
            String l10NStart = null;
            String inputTag = null;
            String imgTag = null;
            String setPropertyTag = null;

            // Each match must set exactly one of the four top-level groups; a combination throws,
            // because it means the file or the expression does not fit this scheme.
            while (mat.find ()) {
                debug ("    Found match: ]]]" + mat.group (0) + "[[[");

                l10NStart = mat.group (l10n[0]);
                inputTag = mat.group (input[0]);
                imgTag = mat.group (img[0]);
                setPropertyTag = mat.group (setLocalizedProperty[0]);

                if (l10NStart != null) {
                    String id = mat.group (l10nIdGrp[0]);
                    String text = mat.group (l10nText[0]);

                    // debug is preceded by correct number of spaces
                    debug ("    L10NStart: " + ((id == null) ? "" : "id: '" + id + "' ") + "l10nText: '" + text + "'");

                    if ((inputTag != null) || (imgTag != null) || (setPropertyTag != null)) {
                        debug (mat, ResourceTableUtil.SEARCH_EXPRESSION);

                        throw new Exception ("Error during processing, found L10N tag, but " +
                            ((inputTag == null) ? "" : "input='" + inputTag + "' ") +
                            ((imgTag == null) ? "" : "img='" + imgTag + "' ") +
                            ((setPropertyTag == null) ? "" : "setL10NProperty='" + setPropertyTag + "' ") +
                            "is present. File " + src.getPath () + " is malformed or regular expression needs to be revised.");
                    }

                    // The whole L10N group is replaced, not just its text. For example, with
                    // lastEndIdx 4 and the group spanning 10 to 30, characters 4 to 9 are copied,
                    // the translation is written, and copying resumes at 30.
                    lastEndIdx = writeText (destWriter, srcContents, lastEndIdx, mat.start (l10n[0]));

                    // Text entries are keyed by both the text and the optional id, so the same
                    // text with different ids can translate differently.
                    tableEntry = new TableEntry (ResourceTableUtil.encodeEntry (text), ResourceTableUtil.encodeEntry (id));
                    writeTranslatedResource (TYPE_TEXT, _textEntries, _nfTextEntries, tableEntry, destWriter);

                    lastEndIdx = mat.end (l10n[0]);

                } else if (inputTag != null) {
                    String inputStyle = mat.group (inputAttr1[0]);
                    String inputStyle2 = mat.group (inputAttr2[0]);

                    int valueStart = 0;
                    int valueEnd = 0;
                    String value = null;
                    // The first attribute group being set selects the first value group; otherwise
                    // the second value group is used. Both set at once is treated as an error.
                    if (inputStyle != null) {
                        if (inputStyle2 != null) {
                            debug (mat, ResourceTableUtil.SEARCH_EXPRESSION);

                            throw new Exception ("Error during processing, inputAttr1 group was non-null but inputAttr2 group was also non-null. File " +
                                src.getPath () + " is malformed or regular expression needs to be revised.");
                        }

                        // first inputVal group
                        value = mat.group (inputVal[0]);
                        valueStart = mat.start (inputVal[0]);
                        valueEnd = mat.end (inputVal[0]);

                    } else {
                        // second inputVal group
                        value = mat.group (inputVal[1]);
                        valueStart = mat.start (inputVal[1]);
                        valueEnd = mat.end (inputVal[1]);
                    }

                    debug ("    <input> value: '" + value + "'");

                    if ((imgTag != null) || (setPropertyTag != null)) {
                        debug (mat, ResourceTableUtil.SEARCH_EXPRESSION);

                        throw new Exception ("Error during processing, found <input> tag, but " +
                            ((imgTag == null) ? "" : "img='" + imgTag + "' ") +
                            ((setPropertyTag == null) ? "" : "setL10NProperty='" + setPropertyTag + "' ") +
                            "is present. File " + src.getPath () + " is malformed or regular expression needs to be revised.");
                    }

                    // Copying stops at the value, so the surrounding <input> markup is kept and
                    // only the value text is replaced by a button translation.
                    lastEndIdx = writeText (destWriter, srcContents, lastEndIdx, valueStart);
                    tableEntry = new TableEntry (ResourceTableUtil.encodeEntry (value));
                    writeTranslatedResource (TYPE_BUTTON, _buttonEntries, _nfButtonEntries, tableEntry, destWriter);

                    lastEndIdx = valueEnd;

                } else if (imgTag != null) {
                    String alt = mat.group (imgAlt[0]);

                    debug ("    <img> alt: " + alt);

                    if (setPropertyTag != null) {
                        debug (mat, ResourceTableUtil.SEARCH_EXPRESSION);

                        throw new Exception ("Error during processing, found <img> tag, but " +
                            ((setPropertyTag == null) ? "" : "setL10NProperty='" + setPropertyTag + "' ") +
                            "is present. File " + src.getPath () + " is malformed or regular expression needs to be revised.");
                    }

                    // Only the alt value of an <img> is replaced, and it is looked up in the
                    // button table like input values.
                    lastEndIdx = writeText (destWriter, srcContents, lastEndIdx, mat.start (imgAlt[0]));
                    tableEntry = new TableEntry (ResourceTableUtil.encodeEntry (alt));
                    writeTranslatedResource (TYPE_BUTTON, _buttonEntries, _nfButtonEntries, tableEntry, destWriter);

                    lastEndIdx = mat.end (imgAlt[0]);

                } else if (setPropertyTag != null) {
                    String setLocalizedPropertyTagStyle = mat.group (setLocalizedPropertyAttr1[0]);
                    String setLocalizedPropertyTagStyle2 = mat.group (setLocalizedPropertyAttr2[0]);

                    int valueStart = 0;
                    int valueEnd = 0;
                    int valueIdStart = 0;
                    int valueIdEnd = 0;

                    String l10nId = null;
                    String value = null;
                    if (setLocalizedPropertyTagStyle != null) {
                        if (setLocalizedPropertyTagStyle2 != null) {
                            debug (mat, ResourceTableUtil.SEARCH_EXPRESSION);

                            throw new Exception ("Error during processing, setPropAttr1 group was non-null but setPropAttr2 group was also non-null. File " +
                                src.getPath () + " is malformed or regular expression needs to be revised.");
                        }

                        // first id/value groups
                        l10nId = mat.group (setLocalizedPropertyL10NId[0]);
                        value = mat.group (setLocalizedPropertyValue[0]);

                        valueStart = mat.start (setLocalizedPropertyValue[0]);
                        valueEnd = mat.end (setLocalizedPropertyValue[0]);

                        valueIdStart = mat.start (setLocalizedPropertyL10NIdAttr[0]);
                        valueIdEnd = mat.end (setLocalizedPropertyL10NIdAttr[0]);

                    } else {
                        // second id/value groups
                        l10nId = mat.group (setLocalizedPropertyL10NId[1]);
                        value = mat.group (setLocalizedPropertyValue[1]);

                        valueStart = mat.start (setLocalizedPropertyValue[1]);
                        valueEnd = mat.end (setLocalizedPropertyValue[1]);

                        valueIdStart = mat.start (setLocalizedPropertyL10NIdAttr[1]);
                        valueIdEnd = mat.end (setLocalizedPropertyL10NIdAttr[1]);
                    }

                    debug ("    <setL10NProperty: " + ((l10nId == null) ? "" : "id: '" + l10nId + "' ") + "value: '" + value + "'");

                    // The original tag name span is dropped and SET_PROPERTY_TAG is written in its
                    // place.
                    lastEndIdx = writeText (destWriter, srcContents, lastEndIdx, mat.start (setLocalizedPropertyTag[0]));
                    destWriter.write (SET_PROPERTY_TAG);
                    lastEndIdx = mat.end (setLocalizedPropertyTag[0]);

                    // The id attribute is dropped from the output. For example, with the tag name
                    // ending at 20, the id attribute at 21 to 35 and the value at 42 to 50: 20 to
                    // 21 is copied, 21 to 35 skipped, 35 to 42 copied, the translation written,
                    // and copying resumes at 50.
                    if ((l10nId != null) && (valueIdStart < valueStart)) { // id attribute comes before the value: leave it out of the output
                        lastEndIdx = writeText (destWriter, srcContents, lastEndIdx, valueIdStart);
                        lastEndIdx = writeText (destWriter, srcContents, valueIdEnd, valueStart);
                    } else {
                        lastEndIdx = writeText (destWriter, srcContents, lastEndIdx, valueStart);
                    }

                    tableEntry = new TableEntry (ResourceTableUtil.encodeEntry (value), ResourceTableUtil.encodeEntry (l10nId));
                    writeTranslatedResource (TYPE_TEXT, _textEntries, _nfTextEntries, tableEntry, destWriter);

                    lastEndIdx = valueEnd;

                    // The mirror case: with the value at 30 to 38 and the id attribute at 40 to
                    // 55, the translation replaces 30 to 38, then 38 to 40 is copied and copying
                    // resumes at 55, skipping the id.
                    if ((l10nId != null) && (valueIdStart >= valueStart)) { // id attribute comes after the value: leave it out of the output
                        lastEndIdx = writeText (destWriter, srcContents, lastEndIdx, valueIdStart);
                        lastEndIdx = valueIdEnd;
                    }

                } else { // should never happen
                    // Reached only if a match sets none of the four top-level groups.
                    debug ("    Unhandled match: ");
                    debug (mat, ResourceTableUtil.SEARCH_EXPRESSION);

                    throw new Exception ("Unhandled match in File " + src.getPath () + ": " + mat.group (0));
                }
            }

            // Copies whatever follows the last match, or the whole file when nothing matched.
            lastEndIdx = writeText (destWriter, srcContents, lastEndIdx, srcContents.length ());
            // Flushed here so a write error is reported; the close below ignores it.
            destWriter.flush ();

            debug ("...replacement complete.");

        } catch (Throwable t) {
            // Any failure is rethrown with the source path attached; the destination file stays
            // behind, partly written.
            throw new Exception ("Exception while processing file: " + src.getPath (), t);

        } finally {
            // Closing errors are ignored here, because write errors have already surfaced through
            // the flush above.
            try { if (destWriter != null) { destWriter.close (); } }
            catch (Throwable t) { }

            try { if (srcReader != null) { srcReader.close (); } }
            catch (Throwable t) { }

            destWriter = null;
            srcReader = null;
        }
    }


    /**
     * Copies src[start, end) to the writer through _charBuff and returns end, so callers can
     * assign the result to lastEndIdx. For example, start 0 and end 2500 with the 1024-char buffer
     * write 1024, 1024, then 452 chars. When end is not greater than start, nothing is written.
     */
    private int writeText (BufferedWriter writer, StringBuffer src, int start, int end) throws IOException
    {
        // A null source writes nothing but still advances the caller's index to end.
        if (src == null) {
            return end;
        }

        // Copy the range in chunks no larger than the shared buffer
        int newStart = start;
        // The chunk length is clamped to the buffer size, then recomputed from the remaining range
        // after each write.
        int len = end - newStart;
        while (len > 0) {
            if (len > _charBuff.length) {
                len = _charBuff.length;
            }

            int tmpEnd = newStart + len;
            src.getChars (newStart, tmpEnd, _charBuff, 0);
            writer.write (_charBuff, 0, tmpEnd - newStart);
            newStart = tmpEnd;

            len = end - newStart;
        }

        return end;
    }


    /**
     * A found entry is swapped for the table's stored entry, whose translated form is then
     * written. A missing entry is warned about only the first time it appears in this translator's
     * run, because notFound keeps its contents across files. With no tables loaded, there is no
     * lookup and no warning.
     */
    private void writeTranslatedResource (String type, TreeMap entries, TreeMap notFound,
        TableEntry entry, BufferedWriter writer) throws IOException
    {
        if (entries != null) {
            if (entries.containsKey (entry)) {
                entry = (TableEntry) entries.get (entry);

            } else if (!notFound.containsKey (entry)) {
                notFound.put (entry, entry);
                System.out.println ("    Warning: no " + type + " resource entry found for " + entry.toString ());
            }
        }

        // Entries are encoded before they are used as keys and decoded here, so the output
        // receives the decoded translated form.
        writer.write (ResourceTableUtil.decodeEntry (entry.getTranslated ()));
    }


    /**
     * Returns the locale name specified in the constructor
     * @return the locale name specified in the constructor
     */
    public String getLocaleName ()
    {
        return _localeName;
    }


    /**
     * Prints only when the debug property was true.
     */
    private void debug (String msg)
    {
        if (!_debug) {
            return;
        }

        System.out.print ("TableBuilder: ");
        System.out.println (msg);
    }


    /**
     * Dumps every non-null capture group of the match, then the group numbers of each named
     * reference in the expression, so a failing match can be compared with the expression's
     * layout.
     */
    private void debug (Matcher mat, Expression expr)
    {
        if (!_debug) {
            return;
        }

        debug ("Matcher: " + mat.groupCount () + " groups");

        // Group 0 is the whole match, so the loop runs through groupCount inclusive.
        for (int i = 0; i <= mat.groupCount (); i++) {
            if (mat.group (i) != null) {
                debug ("    " + i + ": " + mat.group (i));
            }
        }

        if (expr != null) {
            String names[] = expr.getNamedReferences ();

            int groups[];
            for (int i = 0; i < names.length; i++) {
                StringBuffer sb = new StringBuffer ("Named reference \"").append (names[i]).append ("\" groups:");

                groups = expr.getNamedReference (names[i]);
                for (int j = 0; j < groups.length; j++) {
                    sb.append (" ").append (groups[j]);
                }

                debug (sb.toString ());
            }
        }
    }


    /** The source directory to translate. */
    private File _srcDir;

    /** The destination directory for translated output. */
    private File _destDir;

    /** The tool properties. */
    private Properties _props;

    /** The directory walker used to translate the files. */
    private DirectoryWalker _walker;

    /** The debugging flag, set by the debug property. */
    private boolean _debug;

    /** The root sub-directories to traverse.  Everything if null. */
    private String[] _rootDirs;

    /** The name of the locale specified in the properties. */
    private String _localeName;

    /** A global buffer for temporary use so we don't have to continually recreate it. */
    private char[] _charBuff;

    // translated resources; null when none could be read
    private TreeMap _textEntries;
    private TreeMap _buttonEntries;

    // entries already reported as not found
    private TreeMap _nfTextEntries;
    private TreeMap _nfButtonEntries;
}
