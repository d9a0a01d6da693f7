package com.galtezo.i18ntools.translation;

import com.galtezo.i18ntools.regex.Expression;
import com.galtezo.i18ntools.utf.UTFUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class containing constants, static methods and classes to
 * help parse and output resource bundle tables, text maps and files.
 *
 **/
public class ResourceTableUtil {
  public static final String PROP_DEBUG = "debug";
  public static final String PROP_LOCALE = "locale";
  public static final String PROP_IGNORECASE = "ignorecase";

  public static final String RECORD_DELIM = ",,";

  public static final String[] ALLOWED_JSP_EXTENSIONS = new String[] {".jsp", ".html"};
  public static final String[] ALLOWED_RSRC_EXTENSIONS = new String[] {".tbl"};

  public static final String MASTER_RSRC_PREFIX = "_";
  public static final String TABLE_SUFFIX = ".tbl";
  public static final String MAP_SUFFIX = ".map";
  public static final String TEXT_SUFFIX = ".text";
  public static final String TEXT_TABLE_SUFFIX = TEXT_SUFFIX + TABLE_SUFFIX;
  public static final String BUTTON_SUFFIX = ".buttons";
  public static final String BUTTON_TABLE_SUFFIX = BUTTON_SUFFIX + TABLE_SUFFIX;

  //////
  // Expression group names
  public static final String L10N_TOP = "l10n";
  public static final String L10N_ID = "l10n.id";
  public static final String L10N_TEXT = "l10n.text";

  public static final String INPUT_TOP = "input";
  public static final String INPUT_ATTR1 = "input.attr1";
  public static final String INPUT_ATTR2 = "input.attr2";
  public static final String INPUT_VALUE = "input.value";

  public static final String IMG_TOP = "img";
  public static final String IMG_ALT = "img.alt";

  public static final String SETPROP_TOP = "setL10NProperty";
  public static final String SETPROP_ATTR1 = "setL10NProperty.attr1";
  public static final String SETPROP_ATTR2 = "setL10NProperty.attr2";
  public static final String SETPROP_ID = "setL10NProperty.l10nId";
  public static final String SETPROP_ID_ATTR = "setL10NProperty.l10nId.attr";
  public static final String SETPROP_VAL = "setL10NProperty.value";
  public static final String SETPROP_TAG = "setL10NProperty.tag";

  public static final String RSRC_TEXT = "resource.text";
  public static final String RSRC_ID = "resource.id";
  public static final String RSRC_ID_VAL = "resource.id.val";
  public static final String RSRC_TRANS = "resource.translated";

  //////
  // text map expression
  public static final Expression SEARCH_EXPRESSION;
  public static final Pattern SEARCH_PATTERN;
  public static final Expression BAD_VALUE_EXPRESSION;
  public static final Pattern BAD_VALUE_PATTERN;

  //////
  // resource table expression
  public static final Expression RESOURCE_EXPRESSION;
  public static final Pattern RESOURCE_PATTERN;

  //////
  // Table Sorter
  public static final Comparator RESOURCE_ENTRY_SORT = new EntryOrderComparator();

  static {
    //////
    // Build Regular Expressions to search for l10n text
    final String _space = "[\\s\\r\\n]";
    // An attribute value ends only where whitespace or an optional "/" followed by ">" comes next,
    // so a quote inside the value does not end it early.
    final String _afterAttr = "(?=" + _space + "|/?" + _space + "*>)";
    Expression jspAttribute = new Expression(_space + "*[a-z]\\w*=(['\"]).*?(?<!\\\\)\\1" + _afterAttr);
    Expression jspRegion = new Expression("<%.*?%>");
    Expression jspTag = new Expression("<" + _space + "*[a-z]\\w*:[a-z]\\w*").append(jspAttribute)
      .append("*" + _space + "*/" + _space + "*>");
    // The atomic alternation tries a whole JSP tag or a <% %> region before a single character, so
    // quotes inside them do not close the attribute value.
    Expression htmlAttributeValue = new Expression("(['\"]?)(?>").append(jspTag).append("|").append(jspRegion)
      .append("|.)*?\\1" + _afterAttr);
    Expression htmlOtherAttribute = new Expression(_space + "*[a-z]\\w*(?>=").append(htmlAttributeValue).append(")?");
    Expression htmlAttributeOrJSPExpr = new Expression().append(htmlOtherAttribute)
      .append("|(?>" + _space + "*(?>").append(jspRegion).append("|").append(jspTag).append("))");

    //////
    // The FFI dialect tokens in an input tag
    Expression inputValue = new Expression(
      _space + "*value=(?>(['\"])(.*?)\\1)(?<!''|\"\")" + _afterAttr).addNamedReference(INPUT_VALUE, 2);
    // Only button, submit and reset inputs are matched. Their value may come before or after the
    // type, so each order is a separate branch.
    Expression inputType = new Expression(_space + "*type=(['\"]?)(?>button|submit|reset)\\1" + _afterAttr);
    Expression nonValueOrTypeAttribute = new Expression("(?!" + _space + "*(?>type|value)=)")
      .append(htmlAttributeOrJSPExpr);
    Expression inputAttributes = new Expression().append(nonValueOrTypeAttribute).append("*?(?>(");
    inputAttributes.addNamedReference(INPUT_ATTR1, inputAttributes.getGroupCount()).append(inputType)
      .append(nonValueOrTypeAttribute).append("*?").append(inputValue).append(")|(");
    inputAttributes.addNamedReference(INPUT_ATTR2, inputAttributes.getGroupCount()).append(inputValue)
      .append(nonValueOrTypeAttribute).append("*?").append(inputType).append("))")
      .append(nonValueOrTypeAttribute).append("*");
    Expression inputTag = new Expression("(<" + _space + "*input").append(inputAttributes)
      .append(_space + "*/?" + _space + "*>)").addNamedReference(INPUT_TOP, 1);

    //////
    // The FFI dialect tokens in an img tag
    Expression imgAlt = new Expression(_space + "*alt=(?>(['\"])(.*?)\\1)(?<!''|\"\")" + _afterAttr)
      .addNamedReference(IMG_ALT, 2);
    Expression nonImgOrAltAttribute = new Expression("(?!" + _space + "*img=)").append(htmlAttributeOrJSPExpr);
    Expression imgAttributes = new Expression().append(nonImgOrAltAttribute).append("*?").append(imgAlt)
      .append(nonImgOrAltAttribute).append("*");
    Expression imgTag = new Expression("(<" + _space + "*img").append(imgAttributes)
      .append(_space + "*/?" + _space + "*>)").addNamedReference(IMG_TOP, 1);

    //////
    // L10N Tags Tokens
    Expression l10nStart = new Expression("<!--" + _space + "*L10NStart" + _space + "*(\\w+)?" + _space + "*-->")
      .addNamedReference(L10N_ID, 1);
    Expression l10nEnd = new Expression("<!--" + _space + "*L10NEnd" + _space + "*-->");
    // The reluctant body ends at the first L10NEnd. DOTALL on SEARCH_PATTERN lets the body span
    // lines.
    Expression l10nTags = new Expression("(").append(l10nStart).addNamedReference(L10N_TOP, 1).append("(.*?)");
    l10nTags.addNamedReference(L10N_TEXT, l10nTags.getGroupCount()).append(l10nEnd).append(")");

    //////
    // The l10nId can appear before or after the value tag, so treat each type of the SETPROP_TOP tag separately
    Expression setPropId = new Expression(
      "(" + _space + "*l10nId=(['\"])(.*?)(?<!\\\\)\\2" + _afterAttr + ")").addNamedReference(SETPROP_ID_ATTR, 1)
      .addNamedReference(SETPROP_ID, 3);
    Expression setPropValue = new Expression(
      _space + "*value=(['\"])(.*?)(?<!\\\\)\\1" + _afterAttr).addNamedReference(SETPROP_VAL, 2);
    Expression nonIdOrValueAtt = new Expression("(?!" + _space + "*(?>l10nId|value)=)").append(jspAttribute);
    Expression setPropAtts = new Expression().append(jspAttribute).append("*?(?>(");
    setPropAtts.addNamedReference(SETPROP_ATTR1, setPropAtts.getGroupCount()).append(setPropId).append(nonIdOrValueAtt)
      .append("*?").append(setPropValue).append(")|(");
    // In the value-first branch the l10nId is optional, so SETPROP_ID can be null when a match
    // comes from this branch. The other attributes before it are taken greedily, so an l10nId
    // after them is still found.
    setPropAtts.addNamedReference(SETPROP_ATTR2, setPropAtts.getGroupCount()).append(setPropValue).append(nonIdOrValueAtt)
      .append("*").append(setPropId).append("?))").append(jspAttribute).append("*");
    Expression setPropTag = new Expression("(<" + _space + "*ffi:(setL10NProperty)").append(setPropAtts)
      .append(_space + "*/" + _space + "*>)").addNamedReference(SETPROP_TOP, 1).addNamedReference(SETPROP_TAG, 2);

    //////
    // Combine the expressions for L10N tags, input tags and img tags into a single Expression
    // (?i) makes the RegEx ignore case
    SEARCH_EXPRESSION = new Expression("(?i)").append(l10nTags).append("|").append(inputTag).append("|").append(imgTag)
      .append("|").append(setPropTag);
    SEARCH_PATTERN = Pattern.compile(SEARCH_EXPRESSION.getExpression(), Pattern.MULTILINE | Pattern.DOTALL);

    //////
    // Create an Expression that will detect bad values
    BAD_VALUE_EXPRESSION = new Expression("(?i)").append(l10nStart).append("|")       // bad at any level
      .append(l10nEnd).append("|")                                                    // bad at any level
      .append(inputTag).append("|")                                                   // bad at any level
      .append(imgTag).append("|")                                                     // bad at any level
      .append(setPropTag).append("|")                                                 // bad at any level
      .append(jspRegion).append("|")                                                  // bad at any level
      .append(jspTag);                                                                // bad at any level
    BAD_VALUE_PATTERN = Pattern.compile(BAD_VALUE_EXPRESSION.getExpression(), Pattern.MULTILINE | Pattern.DOTALL);

    //////
    // Create an expression and pattern for the resource table data
    RESOURCE_EXPRESSION = new Expression("^(.+?)(" + RECORD_DELIM + "(.+?))?" + RECORD_DELIM + "(.*?)$")
      .addNamedReference(RSRC_TEXT, 1)
      .addNamedReference(RSRC_ID, 2)
      .addNamedReference(RSRC_ID_VAL, 3)
      .addNamedReference(RSRC_TRANS, 4);
    RESOURCE_PATTERN = Pattern.compile(RESOURCE_EXPRESSION.getExpression(), Pattern.MULTILINE);
  }

  /**
   * Reads the provided stream and adds the TableEntries into
   * the passed in map.  Hence the passed in map accumulates
   * data from multiple files.
   *
   * @param reader - the stream to read entires from
   * @param entries - the map to add the entries to
   *
   **/
  public static void readResourceFile(Reader reader, TreeMap entries) throws IOException {
    StringBuffer srcBuffer = ResourceTableUtil.readFile(reader);
    Matcher mat = RESOURCE_PATTERN.matcher(srcBuffer);

    int[] textGrp = RESOURCE_EXPRESSION.getNamedReference(RSRC_TEXT);
    int[] idGrp = RESOURCE_EXPRESSION.getNamedReference(RSRC_ID);
    int[] idValGrp = RESOURCE_EXPRESSION.getNamedReference(RSRC_ID_VAL);
    int[] transGrp = RESOURCE_EXPRESSION.getNamedReference(RSRC_TRANS);

    while (mat.find()) {
      String text = mat.group(textGrp[0]);
      String id = mat.group(idGrp[0]);
      String idVal = mat.group(idValGrp[0]);
      String trans = mat.group(transGrp[0]);

      // The id group holds the delimiter and the id value holds the id without it; both are null
      // when the record has no id.
      TableEntry entry = new TableEntry(text, (id == null) ? null : idVal, trans);
      // Keys are matched by the map's comparator, so the first entry read wins over later
      // duplicates. With RESOURCE_ENTRY_SORT this also holds for differently cased text when
      // TableEntry is case-insensitive.
      if (!entries.containsKey(entry)) {
        entries.put(entry, entry);
      }
    }
  }

  /**
   * Reads the master table files in the given directory.  These files begin
   * with the provided prefix and end with .tbl.  The resulting entries found
   * here are added to the provided collection.
   *
   * @param dir - the directory which contains the master table files
   * @param prefix - the prefix the master table file names begin with
   * @param entries - the list to add entries found here to
   *
   * @throws Exception - thrown if an error occurs reading from the master files
   *
   **/
  public static void readMasterFiles(File dir, String prefix, TreeMap entries) throws Exception {
    File[] files = dir.listFiles(new ResourceTableUtil.PrefixTableFileFilter(prefix));

    // listFiles returns null when dir is not a directory or cannot be read; in that case nothing
    // is loaded.
    if (files == null) {
      return;
    }

    Reader reader = null;
    InputStream is = null;
    try {
      // Files are processed in listFiles order, which is not specified. Because the first
      // duplicate read is kept, this order decides which master file's entry survives.
      for (int i = 0; i < files.length; i++) {
        System.out.println("Loading existing resources from: " + files[i].getPath());
        is = new FileInputStream(files[i]);
        reader = UTFUtil.getUTFReader(is);
        is = null;
        readResourceFile(reader, entries);
        reader.close();
        reader = null;
      }
    }
    finally {
      try {
        if (is != null) {
          is.close();
        }
        is = null;
      }
      catch (IOException ignore) {}

      try {
        if (reader != null) {
          reader.close();
        }
        reader = null;
      }
      catch (IOException ignore) {}
    }
  }

  /**
   * Writes a collection of table entries to the provided stream.  The
   * source of the entry is not recorded in the resource file.
   *
   * @param writer - the stream to write all of the entries to
   * @param entries - the list of entries to write
   *
   **/
  public static void writeResourceFile(BufferedWriter writer, TreeMap entries) throws IOException {
    // Entries are written in the map's key order, so with RESOURCE_ENTRY_SORT the output file
    // comes out sorted.
    Iterator it = entries.keySet().iterator();
    while (it.hasNext()) {
      writeTableEntry(writer, (TableEntry)it.next());
    }
  }

  /**
   * Writes a single entry to the provided stream.
   *
   * @param writer - the stream to write the entry to
   * @param entry - the entry to write to the stream
   *
   **/
  public static void writeTableEntry(BufferedWriter writer, TableEntry entry) throws IOException {
    // The id and its delimiter are written only when an id is present, which matches the optional
    // group in RESOURCE_PATTERN. Text is written as given, not encoded here.
    writer.write(entry.getText());
    writer.write(RECORD_DELIM);
    if (entry.getId() != null) {
      writer.write(entry.getId());
      writer.write(RECORD_DELIM);
    }
    writer.write(entry.getTranslated());
    writer.newLine();
  }

  /**
   * Creates a map file entry from the provided translation table entry
   * and list of originating files.
   *
   * @param writer - the stream to write this data to
   * @param entry - the translation table entry to write
   * @param usedByFiles - the list of source file to write
   *
   **/
  public static void writeMapEntry(BufferedWriter writer, TableEntry entry, ArrayList usedByFiles) throws IOException {
    // Map entry layout: text, then ",," and the id if there is one. Each file that uses the entry
    // follows on its own line.
    writer.write(entry.getText());
    if (entry.getId() != null) {
      writer.write(RECORD_DELIM);
      writer.write(entry.getId());
    }

    writer.newLine();

    Iterator it = usedByFiles.iterator();
    while (it.hasNext()) {
      String fileName = (String) it.next();
      writer.write("    ");   // the map file uses 4 leading spaces
      writer.write(fileName);
      writer.newLine();
    }
  }

  /**
   * Utility method which reads all data from the provided reader
   *
   * @param reader - the reader to pull the data from
   *
   * @return a StringBuffer containing all of the data from the reader
   *
   * @throws IOException - thrown if an error reading from the reader occurs
   *
   **/
  public static StringBuffer readFile(Reader reader) throws IOException {
    StringBuffer buff = new StringBuffer();
    char[] readBuffer = new char[1024];

    while (true) {
      // Reads until end of stream. The reader is not closed here; closing is left to the caller.
      int charCount = reader.read(readBuffer);
      if (charCount == -1) {
        break;
      }
      buff.append(readBuffer, 0, charCount);
    }
    return buff;
  }

  /**
   * Utility method to encode an entry to be stored in a resource file.  This method escapes
   * newlines, carriage returns and backslashes.
   *
   * @param entry - the entry to be encoded
   *
   * @return the encoded string
   *
   **/
  public static String encodeEntry(String entry) {
    if (entry == null) {
      return null;
    }

    // Newlines, carriage returns and backslashes are escaped so each entry fits on one line for
    // RESOURCE_PATTERN, which does not use DOTALL. Each replacement adds one character, so i is
    // stepped past it. For example, "a\b" becomes "a\\b", and a newline becomes a backslash
    // followed by n.
    StringBuffer buff = new StringBuffer(entry);
    for (int i = 0; i < buff.length(); i++) {
      char ch = buff.charAt(i);
      switch (ch) {
        case '\n': {
          buff.replace(i, i + 1, "\\n");
          i++;
          break;
        }
        case '\r': {
          buff.replace(i, i + 1, "\\r");
          i++;
          break;
        }
        case '\\': {
          buff.insert(++i, '\\');
          break;
        }
      }
    }

    return buff.toString();
  }

  /**
   * Utility method to decode an entry that has been stored in a resource file.  This method will remove the escaping assumed to have been
   * added during the store phase.
   *
   * @param entry - the entry to be decoded
   *
   * @return the decoded string
   *
   **/
  public static String decodeEntry(String entry) {
    if (entry == null) {
      return null;
    }

    // Reverses encodeEntry: a backslash followed by n or r becomes a newline or carriage return,
    // and before any other character the backslash is dropped so that character stays. For example,
    // the encoded "\\n" (backslash, backslash, n) becomes a literal backslash and n, because the
    // loop then moves past the kept backslash. A lone trailing backslash is kept.
    StringBuffer buff = new StringBuffer(entry);
    for (int i = 0; i < buff.length(); i++) {
      if (buff.charAt(i) == '\\' && i + 1 < buff.length()) {
        char ch = buff.charAt(i + 1);
        switch (ch) {
          case 'n': {
            buff.replace(i, i + 2, "\n");
            break;
          }
          case 'r': {
            buff.replace(i, i + 2, "\r");
            break;
          }
          default: {
            // drop the backslash and keep the character following it
            buff.deleteCharAt(i);
          }
        }
      }
    }

    return buff.toString();
  }

  /**
   * This is the comparator used to order resource table entries in a sorted map.
   *
   **/
  private static class EntryOrderComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      // Any null values sort first
      if (o1 == null && o2 == null) {
        return 0;
      }
      else if (o1 == null) {
        return -1;
      }
      else if (o2 == null) {
        return 1;
      }

      // Short circuit on match
      if (o1 == o2) {
        return 0;
      }

      String text1 = null;
      String text2 = null;
      String id1 = null;
      String id2 = null;

      // A value that is not a TableEntry is compared by its toString() text with no id, so a plain
      // String can be used to look up an entry.
      if (o1 instanceof TableEntry) {
        TableEntry e = (TableEntry) o1;
        text1 = e.getText();
        id1 = e.getId();
      }
      else {
        text1 = o1.toString();
      }

      if (o2 instanceof TableEntry) {
        TableEntry e = (TableEntry) o2;
        text2 = e.getText();
        id2 = e.getId();
      }
      else {
        text2 = o2.toString();
      }

      int res = -1;

      // The primary sort key is on the text
      res = text1.trim().compareToIgnoreCase(text2.trim());
      if (res == 0) {
        res = text1.compareToIgnoreCase(text2);
      }

      // The second sort key is on the Id if the text is the same
      if (res == 0) {
        // An entry with no id sorts before an entry with the same text and an id. Exact case only
        // breaks ties when TableEntry is not case-insensitive; otherwise "Save" and "save" are
        // equal keys.
        if (id1 == null) {
          if (id2 != null) {
            res = -1;
          }

          if (res == 0 && !TableEntry.isCaseInsensitive()) {
            // Tertiary sort on exact text if case sensitive
            res = text1.compareTo(text2);
          }
        }
        else if (id2 == null) {
          res = 1;
        }
        else {
          res = id1.trim().compareToIgnoreCase(id2.trim());
          if (res == 0) {
            res = id1.compareToIgnoreCase(id2);

            if (res == 0 && !TableEntry.isCaseInsensitive()) {
              // Final sort on exact text and ID if case sensitive
              res = text1.compareTo(text2);
              if (res == 0) {
                res = id1.compareTo(id2);
              }
            }
          }
        }
      }

      return res;
    }
  }

  /**
   * This is the file filter used to detect translation table files.  The
   * accepted files begin with the given prefix and end with .tbl.
   *
   **/
  private static class PrefixTableFileFilter implements FileFilter {
    private String _prefix;

    /**
     * Creates a filter that accepts files that begin with the provided
     * prefix.
     *
     * @param prefix - the prefix to match
     *
     **/
    public PrefixTableFileFilter(String prefix) {
      _prefix = prefix;
    }

    public boolean accept(File pathname) {
      // Ignore all directories
      if (pathname.isDirectory()) {
        return false;
      }

      String name = pathname.getName();
      if (name.startsWith(_prefix) && name.endsWith(TABLE_SUFFIX)) {
        return true;
      }

      return false;
    }
  }
}
