/*
 * Holds the search, replace and skip strings that JspParser uses to rewrite JSP markup one line at
 * a time for accessibility. SEARCH_ values are found with contains or indexOf, and REPLACE_ values
 * are swapped in with String.replace, which changes every occurrence on the line. SKIP_ values
 * keep a line out of a rewrite. The constants only work in their pairings: a replacement string
 * usually starts with its search string, so the rest of the tag stays after the inserted
 * attribute.
 */
package com.sap.banking.accessibilty.constants;

/**
 * 
 * @ClassName AccessibiltyConstants
 *
 *            Constants used by the accessibility parser.
 */
public class AccessibiltyConstants
{
    /**
     * The only field here that is not final, so any class can change its value and all users see
     * the same value.
     */
    public static int moduleCounter;

    /**
     * updateTableWidthLine removes a numeric table width only when it is above this value, so
     * width="750" is removed and width="400" stays.
     */
    public static final int WIDTH_CONSTANT = 500;

    public static final String DESTINATION_DIR = "Accessibility";

    /**
     * Input Element Constants.
     */

    public static final String SEARCH_STR_INPUT = "<input";

    /**
     * Label Element Constants.
     */
    public static final String SEARCH_STR_LABEL_START = "<!--L10NStart-->";
    /**
     * updateLabelTags puts the closing label tag right after this marker, so the label wraps the
     * whole localized text.
     */
    public static final String SEARCH_STR_LABEL_END = "<!--L10NEnd-->";
    /**
     * isInputTagsLine and isHeaderTdLine reject any line that contains this text anywhere. Lines
     * that already carry an id are therefore not given a second one.
     */
    public static final String SEARCH_STR_INPUT_ATTR_ID = "id=";
    public static final String REPLACE_STR_LABEL_START = "<label for=\"";
    public static final String REPLACE_STR_LABEL_END = "</label>";
    public static final String REPLACE_STR_INPUT = "<input id=\"";
    /**
     * This marker and the TYPE1, TYPE4 and TYPE5 markers keep a line out of isInputTagsLine. TYPE2
     * and TYPE3 are checked only by isLabelTagsLine.
     */
    public static final String SKIP_STR_INPUT_ATTR_TYPE = "type=\"hidden";
    public static final String SKIP_STR_INPUT_ATTR_TYPE2 = "class=\"tbrd_b";
    public static final String SKIP_STR_INPUT_ATTR_TYPE1 = "type=\"button";
    public static final String SKIP_STR_INPUT_ATTR_TYPE4 = "class=\"submitbutton";
    public static final String SKIP_STR_INPUT_ATTR_TYPE5 = "type=\"submit";
    public static final String SKIP_STR_INPUT_ATTR_TYPE3 = "<title";
    /**
     * Generated ids are the module name, this separator and a count, so module "pay" with count 4
     * gives pay_4.
     */
    public static final String ID_SEPERATOR = "_";

    /**
     * Required Label Constants.
     */
    public static final String REQUIRED_LABEL = "class=\"required\">*";
    /**
     * Appended after the new input id when isRequiredField finds the required-marker span on the
     * same line.
     */
    public static final String REPLACE_REQUIRED_LABEL = "aria-required=\"true\"";
    public static final String SEARCH_STR_TABLE= "<table";
    public static final String SEARCH_STR_TABLE_END= "</table";
    public static final String SEARCH_STR_TABLE_ATTR_TH_START = "<th";
    public static final String SEARCH_STR_TABLE_ATTR_TH_END = "</th>";
    public static final String SEARCH_STR_TABLE_ATTR_TD_START = "<td";
    public static final String SEARCH_STR_TABLE_ATTR_TD_END = "</td>";
    public static final String SEARCH_STR_TABLE_ATTR_SPAN_START = "<span";
    public static final String SEARCH_STR_TABLE_ATTR_SPAN_END = "</span>";
    public static final String REPLACE_FORM_TABLE = "<table role=\"presentation\"";
    /**
     * The quote opened here is closed by updateTableHeaderTags after the localized summary text.
     */
    public static final String REPLACE_DATA_TABLE = "<table summary=\"";
    public static final String REPLACE_TABLE_ATTR_SPAN_START = "<span id=\"";
    public static final String REPLACE_TABLE_ATTR_TD_START = "<td id=\"";
    /**
     * Header cells are found by contains. "sectionhead" is part of "sectionhead bgclr1", so CLASS2
     * matches wherever CLASS1 does. getHeaderLevel uses CLASS1 and CLASS3.
     */
    public static final String SEARCH_STR_TABLE_TD_CLASS = "sectionsubhead";
    public static final String SEARCH_STR_TABLE_TD_CLASS1 = "sectionhead bgclr1";
    public static final String SEARCH_STR_TABLE_TD_CLASS2 = "sectionhead";
    public static final String SEARCH_STR_TABLE_TD_CLASS3 = "sectionsubhead bgclr2";
    public static final String SKIP_STR_TABLE_TD_CLASS = "class=\"columndata\"";
    public static final String REPLACE_HEADER_DIV = "<div class=\"header\" role=\"heading\" aria-level=\"";
    public static final String FORM_TABLE_TYPE = "form";
    public static final String DATA_TABLE_TYPE = "data";
    public static final String SEARCH_TABLE_WIDTH = "width=\"";
    /**
     * Checked as the full attribute. updateTableWidthLine replaces it whole, while other numeric
     * widths lose both the attribute name and the number.
     */
    public static final String SEARCH_TABLE_WIDTH_PERCENT = "width=\"100%\"";
    public static final String SEARCH_TABLE_WIDTH_REGX = "width=\"";
    public static final String REPLACE_TABLE_WIDTH = "class=\"width100\"";
    public static final String SEARCH_STR_SELECT = "<select";
    /**
     * A select line that already has this attribute is skipped by isSelectLine, so the id is not
     * added twice.
     */
    public static final String ADD_ID_FOR_SELECT = "aria-labelledby=\"";
    public static final String REPLACE_ID_FOR_SELECT = "<select aria-labelledby=\"";
    /**
     * In the fallback path of updateImageTags, the alt text starts right after this folder marker.
     */
    public static final String SEARCH_IMAGE_HOME = "grafx/";
    public static final String SEARCH_STR_IMAGE = "<img";
    public static final String REPLACE_SKIP_IMAGE = "<img aria-hidden=\"true\"";
    public static final String SEARCH_STR_IMAGE_TYPE = ".gif";
    public static final String IMAGE_TYPE_HEADER = "header";
    public static final String IMAGE_TYPE_ACTION = "action";
    public static final String IMAGE_TYPE_ACTION_PREFIX = "i_";
    /**
     * Ends in a space. The replacements built from it add a second space before the title
     * attribute.
     */
    public static final String SEARCH_STR_ACTION_IMAGE = "<ffi:link ";
    public static final String SEARCH_STR_ACTION_IMAGE_URL = "<ffi:link url=";
    public static final String SEARCH_STR_TAG_A = "<a";
    public static final String SEARCH_STR_TAG_A_ATTR1 = "title=\"";
    public static final String SEARCH_STR_TAG_A_ATTR2 = "role=\"";
    
    public static final String SEARCH_STR_TAG_TR_START = "<tr";
    public static final String SEARCH_STR_TAG_TR_END = "</tr>";
    public static final String SEARCH_STR_TAG_TD_START = "<td";
    public static final String SEARCH_STR_TAG_TD_END = "</td>";
    public static final String SEARCH_STR_TAG_IMG_START= "<img";
    public static final String SEARCH_STR_TAG_IMG_END= "</img>";
    
    /**
     * These markers turn a row, cell or image into an HTML comment. The opening marker is placed
     * before the start tag and the closing marker after the end tag, so a whole span of lines can
     * be hidden.
     */
    public static final String REPLACE_STR_TAG_TR_START = "<!-- REMOVE_SKIP_IMAGE_START <tr";
    public static final String REPLACE_STR_TAG_TR_END = "</tr> REMOVE_SKIP_IMAGE_END -->";
    public static final String REPLACE_STR_TAG_TD_START = "<!-- REMOVE_SKIP_IMAGE_START <td";
    public static final String REPLACE_STR_TAG_TD_END = "</td> REMOVE_SKIP_IMAGE_END -->";
    public static final String REPLACE_STR_TAG_IMG_START = "<!-- REMOVE_SKIP_IMAGE_START <img";
    public static final String REPLACE_STR_TAG_IMG_END = "</img> REMOVE_SKIP_IMAGE_END --> ";
    public static final String REPLACE_STR_TAG_IMG_END1 = "REMOVE_SKIP_IMAGE_END -->  ";
    
    public static final String SEARCH_STR_IMAGE_ATTR = "alt=\"\"";
    public static final String REPLACE_STR_IMAGE = "alt=\"";
    public static final String REPLACE_STR_IMAGE1 = "<img alt=\"";
    /**
     * Header alt text is the text after this marker, up to the first `")` on the line.
     */
    public static final String SEARCH_IMAGE_NAME_STR = "section.equals(\"";

    /**
     * isSkippedImage matches these names as substrings anywhere in the line. Any file name that
     * ends in one of them also counts as skipped.
     */
    public static final String[] SKIP_STR_IMG =
            { "spacer.gif", "corner2-tl.gif", "corner2-tr.gif", "corner_al.gif", "corner_ar.gif", "corner_bl.gif",
                    "corner_br.gif", "corner_cellbg.gif", "pghd_subnav_bkgrnd01.gif", "pghd_subnav_bkgrnd02.gif",
                    "pghd_curntpg_bkgrnd_02_left.gif", "pghd_curntpg_bkgrnd_02.gif", "pghd_curntpg_bkgrnd01.gif",
                    "pghd_subnav_bkgrnd_02.gif", "secftr.gif", "secftr_282.gif", "secftr_366.gif", "secftr_750.gif",
                    "secftr_left.gif", "secftr_middle.gif", "secftr_right.gif", "sechdr_blank.gif",
                    "sechdr_blank282.gif", "sechdr_blank305.gif", "sechdr_blank366.gif", "sechdr_left.gif",
                    "sechdr_middle.gif", "sechdr_right.gif", "thdbkg.gif", "zh_CN.gif" };
    
    /**
     * isHtmlLine splits this list on commas and tests each prefix with contains, so "<a" also
     * matches any tag name that begins with a.
     */
    public static final String HTML_TAGS = "<body,<link,<title,<table,<tr,<th,<td,<img,<a,<select,<option,<input,<br,<form,<span,<div,<button";
    /**
     * Marks sort links. These get the title "Sort", and updateTableTags turns their cells into
     * header cells.
     */
    public static final String SEARCH_STR_ACTION_FFILINK = "SortedBy=";
    public static final String SEARCH_STR_SORT_HEADER1 = "i_sort";
    public static final String SEARCH_STR_FORM_TAG = "<form";
}
