/*
 * Static helpers that work on one line of JSP text at a time. The is-methods are predicates that
 * decide whether a line matches a pattern. The update-methods return the rewritten line and use
 * the constants class for every marker. Input, label, select, span/cell and ffi:link rewrites
 * return null when the line does not qualify, while table, width and skip-comment rewrites return
 * the line unchanged. Ids are built from the module name and a count passed in by the caller. The
 * same module and count must be used across calls so that a label's for or a select's
 * aria-labelledby points at the matching element.
 */
package com.sap.banking.accessibilty.util;

import com.sap.banking.accessibilty.constants.AccessibiltyConstants;

/**
 * 
 * @ClassName JspParser
 *
 *            Parser class to update Accessibility related tags.
 */
public class JspParser {

	
	/**
	 * Returns null unless isInputTagsLine accepts the line. Otherwise every "<input" becomes
	 * `<input id="pay_4" ` for module "pay" and count 4, so `<input name="amt">` becomes `<input
	 * id="pay_4"  name="amt">`. With isRequiredField true it becomes `<input id="pay_4"
	 * aria-required="true" name="amt">`.
	 */
	static String updateInputTags(String moduleName, String line, int count, boolean isRequiredField) {

		// newly added Id
		String tagId = moduleName + AccessibiltyConstants.ID_SEPERATOR + count;

		String replaceStr = AccessibiltyConstants.REPLACE_STR_INPUT + tagId + "\" ";

		if (isRequiredField) {
			replaceStr = replaceStr + AccessibiltyConstants.REPLACE_REQUIRED_LABEL;
		}

		String newContent = null;

		if (isInputTagsLine(line)) {

			// Checkbox lines are printed before and after the rewrite only as a console trace.
			// This does not change the result.
			if (line.contains("checkbox")) {
				System.out.println("oldcontent=" + line);
			}

			newContent = line.replace(AccessibiltyConstants.SEARCH_STR_INPUT, replaceStr);

			if (line.contains("checkbox")) {
				System.out.println("newContent=" + newContent);
			}

		}

		return newContent;
	}

	
	/**
	 * To point a label at an input, pass the same module and count that updateInputTags used for
	 * that input.
	 */
	static String updateLabelTags(String moduleName, String line, int count) {

		String newContent = null;

		// newly added Id
		String tagId = moduleName + AccessibiltyConstants.ID_SEPERATOR + count;

		if (isLabelTagsLine(line)) {

			String replaceStr = AccessibiltyConstants.REPLACE_STR_LABEL_START + tagId + "\">"
					+ AccessibiltyConstants.SEARCH_STR_LABEL_START;

			// For pay and 4, `<!--L10NStart-->Amount<!--L10NEnd-->` becomes `<label
			// for="pay_4"><!--L10NStart-->Amount<!--L10NEnd--></label>`.
			newContent = line.replace(AccessibiltyConstants.SEARCH_STR_LABEL_START, replaceStr);

			newContent = newContent.replace(AccessibiltyConstants.SEARCH_STR_LABEL_END,
					AccessibiltyConstants.SEARCH_STR_LABEL_END + AccessibiltyConstants.REPLACE_STR_LABEL_END);

		}

		return newContent;
	}

	/**
	 * 
	 * Update Table Tags
	 * 
	 *
	 * @param line
	 * @param tableType
	 * @param summaryDetails
	 * @return newContent
	 */
	static String updateTableHeaderTags(String line, String tableType, String summaryDetails) {

		String newContent = null;

		if (tableType.equals(AccessibiltyConstants.FORM_TABLE_TYPE)) {
			newContent = line.replace(AccessibiltyConstants.SEARCH_STR_TABLE,
					AccessibiltyConstants.REPLACE_FORM_TABLE);
		}

		if (tableType.equals(AccessibiltyConstants.DATA_TABLE_TYPE)) {

			// With the summary "Payees", `<table border="0"` becomes `<table
			// summary="<!--L10NStart-->Payees<!--L10NEnd-->" border="0"`.
			String tableSummary = AccessibiltyConstants.REPLACE_DATA_TABLE
					+ AccessibiltyConstants.SEARCH_STR_LABEL_START + summaryDetails
					+ AccessibiltyConstants.SEARCH_STR_LABEL_END + "\"";

			newContent = line.replace(AccessibiltyConstants.SEARCH_STR_TABLE, tableSummary);
		}

		// Any other table type leaves the line as it was, so the width step below always gets a
		// non-null string.
		if (newContent == null) {
			newContent = line;
		}

		/*
		 * width parser
		 */
		String widthContent = updateTableWidth(newContent);
		// A null from the width parser means no width change applies, so the table rewrite is kept
		// as it is.
		if (widthContent != null) {
			newContent = widthContent;
		}

		return newContent;
	}

	
	/**
	 * A line without width=" returns null. Otherwise it reads two and three characters after
	 * width=", so at least three characters must follow it, or substring throws. width="10%" is
	 * returned as is, width="750" and width="100%" go on to updateTableWidthLine (the latter as
	 * 100), and anything else returns null.
	 */
	static String updateTableWidth(String line) {
		
		String newContent = null;
	
		// get the width
		int widthPos = line.indexOf(AccessibiltyConstants.SEARCH_TABLE_WIDTH);
		if (widthPos < 0) {
			return null;
		}

		int startIndex = widthPos + AccessibiltyConstants.SEARCH_TABLE_WIDTH.length();

		String firstTwoChars = line.substring(startIndex, startIndex + 2);

		String firstThreeChars = line.substring(startIndex, startIndex + 3);

		if (onlyContainsNumbers(firstTwoChars) && !onlyContainsNumbers(firstThreeChars)) { // 10%"
			newContent = line;
		} else if (onlyContainsNumbers(firstThreeChars)) { // 750"

			// Only three digits are read. width="1000" parses as 100, which does not exceed the
			// limit, so the line stays unchanged.
			int width = Integer.parseInt(firstThreeChars);

			// remove width attribute
			newContent = updateTableWidthLine(line, width);

		}

		return newContent;
	}

	
	private static String updateTableWidthLine(String line, int width) {

		String newContent = null;

		if (line.contains(AccessibiltyConstants.SEARCH_TABLE_WIDTH_REGX)
				&& !line.contains(AccessibiltyConstants.SEARCH_TABLE_WIDTH_PERCENT) && width > AccessibiltyConstants.WIDTH_CONSTANT) {

			// Trace for width="750": the attribute name becomes class="width100", which gives
			// class="width100"750". Removing `750"` then leaves class="width100". Every `750"` on
			// the line is removed, not only this one.
			newContent = line.replace(AccessibiltyConstants.SEARCH_TABLE_WIDTH,
					AccessibiltyConstants.REPLACE_TABLE_WIDTH);
			/*
			 * remove width number as well
			 */
			newContent = newContent.replace(width + "\"", "");

		}

		// The first branch excludes lines with width="100%", so at most one of the two branches
		// applies.
		if (line.contains(AccessibiltyConstants.SEARCH_TABLE_WIDTH_PERCENT)) {
			newContent = line.replace(AccessibiltyConstants.SEARCH_TABLE_WIDTH_PERCENT,
					AccessibiltyConstants.REPLACE_TABLE_WIDTH);
		}

		if (newContent == null) {
			newContent = line;
		}
		return newContent;
	}

	
	static String updateTableTags(String line, int headerLevel) {

		String newContent = null;

		// Only sort-link lines are rewritten. Each one has every "<td" turned into "<th" and every
		// "</td>" into "</th>". A sort-link line without "<td" returns null.
		if (!isTableHeaderTdLine(line)) {
			System.out.println(line);
			return line;
		} else {

			if (line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_TD_START)) {
				newContent = line.replace(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_TD_START,
						AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_TH_START);
				
				newContent = newContent.replace(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_TD_END,
						AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_TH_END);
				
			}
		}

		return newContent;
	}

	/**
	 * 
	 * Update Id in <TD> or <SPAN> tags below the header.
	 * 
	 * @param moduleName
	 * @param line
	 * @param count
	 * @return newContent
	 */
	static String updateTableTagsForSelect(String moduleName, String line, int count) {

		String newContent = null;

		// newly added Id

		String tagId = moduleName + AccessibiltyConstants.ID_SEPERATOR + count;

		// For acct and 2, `<td class="sectionsubhead">` becomes `<td id="acct_2"
		// class="sectionsubhead">`. A select rewritten by updateSelectTags with the same module
		// and count is then labelled by this cell.
		if (isHeaderTdLine(line)) {

			if (line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_TD_START)) {
				String replaceStr = AccessibiltyConstants.REPLACE_TABLE_ATTR_TD_START + tagId + "\"";
				newContent = line.replace(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_TD_START, replaceStr);
			}

			// The span gets the id only when the line has no cell start, so each line gets at most
			// one id.
			if (line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_SPAN_START)
					&& !line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_TD_START)) {

				String replaceStr = AccessibiltyConstants.REPLACE_TABLE_ATTR_SPAN_START + tagId + "\"";
				newContent = line.replace(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_SPAN_START, replaceStr);
			}

		}
		return newContent;
	}

	/**
	 * 
	 * Update Select Tags.
	 * 
	 *
	 * @param moduleName
	 * @param line
	 * @param count
	 * @return newContent
	 */
	static String updateSelectTags(String moduleName, String line, int count) {

		String newContent = null;

		// newly added Id

		String tagId = moduleName + AccessibiltyConstants.ID_SEPERATOR + count;

		String replaceStr = AccessibiltyConstants.REPLACE_ID_FOR_SELECT + tagId + "\"";

		if (isSelectLine(line)) {

			// For acct and 2, `<select name="x">` becomes `<select aria-labelledby="acct_2"
			// name="x">`.
			newContent = line.replace(AccessibiltyConstants.SEARCH_STR_SELECT, replaceStr);
		}

		return newContent;
	}

	static String updateImageTags(String line) {

		String newContent = null;

		String imageAltName = null;

		if (getImageType(line).equals(AccessibiltyConstants.IMAGE_TYPE_HEADER)
				&& (line.contains(AccessibiltyConstants.SEARCH_IMAGE_NAME_STR))) {
			// The first `")` on the line must come after the marker, or substring throws. For
			// `section.equals("payments")` the alt text is payments.
			imageAltName = line.substring(
					line.indexOf(AccessibiltyConstants.SEARCH_IMAGE_NAME_STR)
							+ AccessibiltyConstants.SEARCH_IMAGE_NAME_STR.length(),
					line.indexOf("\")"));

		}

		if (getImageType(line).equals(AccessibiltyConstants.IMAGE_TYPE_ACTION)
				&& line.lastIndexOf(AccessibiltyConstants.IMAGE_TYPE_ACTION_PREFIX,
						line.indexOf(AccessibiltyConstants.SEARCH_STR_IMAGE_TYPE)) >= 0) {

			// Action alt text is the text from the last "i_" before the first ".gif" to that
			// ".gif" with underscores removed, for example i_edit_item.gif gives edititem. It is
			// cut at any "<%" scriptlet. A line without such a name goes on to the fallback below.
			int start = line.lastIndexOf(AccessibiltyConstants.IMAGE_TYPE_ACTION_PREFIX,
					line.indexOf(AccessibiltyConstants.SEARCH_STR_IMAGE_TYPE))
					+ AccessibiltyConstants.IMAGE_TYPE_ACTION_PREFIX.length();

			int end = line.indexOf(AccessibiltyConstants.SEARCH_STR_IMAGE_TYPE);

			imageAltName = line.substring(start, end).replace("_", "");

			if (imageAltName.contains("<%")) {
				imageAltName = imageAltName.substring(0, imageAltName.indexOf("<%"));
			}
		}

		if (imageAltName == null) {

			// Fallback: the name runs from after "grafx/" to ".gif", or to ".png" when that is
			// also present. It is then cut after the last "/", so `/grafx/icons/arrow.gif` gives
			// arrow. With no image extension, only sort links get a name.
			int start = line.indexOf(AccessibiltyConstants.SEARCH_IMAGE_HOME)
					+ AccessibiltyConstants.SEARCH_IMAGE_HOME.length();

			int end = 0;
			if (line.contains(AccessibiltyConstants.SEARCH_STR_IMAGE_TYPE)) {
				end = line.indexOf(AccessibiltyConstants.SEARCH_STR_IMAGE_TYPE);
			}

			if (line.contains(".png")) {
				end = line.indexOf(".png");
			}

			if (end == 0) {
				if (line.contains(AccessibiltyConstants.SEARCH_STR_ACTION_FFILINK)) {
					imageAltName = "sort";
				}
			} else {
				imageAltName = line.substring(start, end);
			}

			if (imageAltName != null && imageAltName.contains("/")) {
				imageAltName = imageAltName.substring(imageAltName.lastIndexOf("/") + 1);
			}
		}

		// Rewrites happen only when an alt name was found and the image is not on the skip list.
		// For the name edit, `<a href="x">` becomes `<a title="edit" role="button"  href="x">`.
		if (isImageOrAnchorTagLine(line) && !isSkippedImage(line) && imageAltName != null) {

			if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_A)
					&& !line.contains(AccessibiltyConstants.SEARCH_STR_TAG_A_ATTR1)) {

				String replaceStr = AccessibiltyConstants.SEARCH_STR_TAG_A + " "
						+ AccessibiltyConstants.SEARCH_STR_TAG_A_ATTR1 + imageAltName + "\" "
						+ AccessibiltyConstants.SEARCH_STR_TAG_A_ATTR2 + "button\" ";
				newContent = line.replace(AccessibiltyConstants.SEARCH_STR_TAG_A, replaceStr);
			}

			if (line.contains(AccessibiltyConstants.SEARCH_STR_ACTION_IMAGE)) {

				String replaceStr = AccessibiltyConstants.SEARCH_STR_ACTION_IMAGE + " "
						+ AccessibiltyConstants.SEARCH_STR_TAG_A_ATTR1 + imageAltName + "\" "
						+ AccessibiltyConstants.SEARCH_STR_TAG_A_ATTR2 + "button\" ";
				
				newContent = line.replace(AccessibiltyConstants.SEARCH_STR_ACTION_IMAGE, replaceStr);

			}
		}

		else if (isSkippedImage(line)) {

			newContent = line.replace(AccessibiltyConstants.SEARCH_STR_TAG_IMG_START,
					AccessibiltyConstants.REPLACE_SKIP_IMAGE);

		}

		return newContent;
	}

	
	static String updateFFILinkTags(String line) {

		String newContent = null;

		String title=null;
		
		// `<ffi:link url="x">` becomes `<ffi:link  title="Edit" role="button" url="x">`. Links
		// with SortedBy= get the title Sort instead.
		if (isffiLinkUrl(line)) {

			if(line.contains(AccessibiltyConstants.SEARCH_STR_ACTION_FFILINK)) {
				title="Sort";
			}
			else {
				title = "Edit";
			}
			
			String replaceStr = AccessibiltyConstants.SEARCH_STR_ACTION_IMAGE + " "
					+ AccessibiltyConstants.SEARCH_STR_TAG_A_ATTR1 + title + "\" "
					+ AccessibiltyConstants.SEARCH_STR_TAG_A_ATTR2 + "button\" ";

			newContent = line.replace(AccessibiltyConstants.SEARCH_STR_ACTION_IMAGE, replaceStr);

		}

		return newContent;
	}
	
	/**
	 * commentSkipImageTag.
	 * 
	 * @param line
	 * @return
	 */
	static String commentSkipImageTag(String line) {

		String newContent = line;

		// <tr> .Remove skip images.
		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_TR_START)) {
			// A one-line row `<tr>...</tr>` becomes `<!-- REMOVE_SKIP_IMAGE_START <tr>...</tr>
			// REMOVE_SKIP_IMAGE_END -->`. When the start and end tags are on different lines, each
			// line gets only its own marker.
			newContent = line.replace(AccessibiltyConstants.SEARCH_STR_TAG_TR_START,
					AccessibiltyConstants.REPLACE_STR_TAG_TR_START);
		}

		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_TR_END)) {
			newContent = newContent.replace(AccessibiltyConstants.SEARCH_STR_TAG_TR_END,
					AccessibiltyConstants.REPLACE_STR_TAG_TR_END);
		}

		return newContent;
	}

	static String commentSkipImageTDTag(String line) {

		// Works the same way as commentSkipImageTag, but for cells.
		String newContent = line;

		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_TD_START)) {
			newContent = newContent.replace(AccessibiltyConstants.SEARCH_STR_TAG_TD_START,
					AccessibiltyConstants.REPLACE_STR_TAG_TD_START);
		}

		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_TD_END)) {
			newContent = newContent.replace(AccessibiltyConstants.SEARCH_STR_TAG_TD_END,
					AccessibiltyConstants.REPLACE_STR_TAG_TD_END);
		}

		return newContent;
	}

	static boolean isLabelTagsLine(String line) {
		// Both localization markers must be on the same line. A label split across lines is not
		// matched.
		if (line.contains(AccessibiltyConstants.SEARCH_STR_LABEL_START)
				&& line.contains(AccessibiltyConstants.SEARCH_STR_LABEL_END)
				&& !line.contains(AccessibiltyConstants.SKIP_STR_INPUT_ATTR_TYPE2)
				&& !line.contains(AccessibiltyConstants.SKIP_STR_INPUT_ATTR_TYPE3)) {
			return true;
		}

		return false;

	}

	static boolean isInputTagsLine(String line) {
		if (line.contains(AccessibiltyConstants.SEARCH_STR_INPUT)
				&& !line.contains(AccessibiltyConstants.SEARCH_STR_INPUT_ATTR_ID)
				&& !line.contains(AccessibiltyConstants.SKIP_STR_INPUT_ATTR_TYPE)
				&& !line.contains(AccessibiltyConstants.SKIP_STR_INPUT_ATTR_TYPE1)
				&& !line.contains(AccessibiltyConstants.SKIP_STR_INPUT_ATTR_TYPE4)
				&& !line.contains(AccessibiltyConstants.SKIP_STR_INPUT_ATTR_TYPE5)) {
			return true;
		}

		return false;
	}

	static boolean isHeaderTdLine(String line) {

		// && binds tighter than ||, so either a complete cell or a complete span must be on the
		// line. In both cases the localized text and a header class are also required.
		if ((line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_TD_START)
				&& line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_TD_END)
				|| line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_SPAN_START)
						&& line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_ATTR_SPAN_END))
				&& line.contains(AccessibiltyConstants.SEARCH_STR_LABEL_START)
				&& line.contains(AccessibiltyConstants.SEARCH_STR_LABEL_END)
				&& (line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_TD_CLASS)
						|| line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_TD_CLASS1)
						|| line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_TD_CLASS2))
				&& !line.contains(AccessibiltyConstants.SKIP_STR_TABLE_TD_CLASS)
				&& !line.contains(AccessibiltyConstants.SEARCH_STR_INPUT_ATTR_ID))

		{

			return true;
		}

		return false;
	}
	
	static boolean isTableHeaderTdLine(String line) {

		// Matches ffi:link lines that carry a sort parameter.
		if ((line.contains(AccessibiltyConstants.SEARCH_STR_ACTION_FFILINK))
				&& line.contains(AccessibiltyConstants.SEARCH_STR_ACTION_IMAGE)
				) {
			return true;
		}

		return false;
	}

	
	static boolean isSelectLine(String line) {

		if (line.contains(AccessibiltyConstants.SEARCH_STR_SELECT) && !line.contains(AccessibiltyConstants.ADD_ID_FOR_SELECT)) {

			// check next character after <select
			int selectPos = line.indexOf(AccessibiltyConstants.SEARCH_STR_SELECT);

			int selectLength = AccessibiltyConstants.SEARCH_STR_SELECT.length();

			// The next character must be a space, so "<select>" is skipped. A line ending in
			// "<select" goes on after a line break, which counts as that space.
			String nextChar = (line + " ").substring(selectPos + selectLength, selectPos + selectLength + 1);

			if (nextChar.equals(" ")) {
				return true;
			}
		}

		return false;
	}

	static boolean isffiLinkUrl(String line) {

		// A title or role anywhere on the line, even on another tag, excludes it.
		if (line.contains(AccessibiltyConstants.SEARCH_STR_ACTION_IMAGE_URL)
				&& !line.contains(AccessibiltyConstants.SEARCH_STR_TAG_A_ATTR1)
				&& !line.contains(AccessibiltyConstants.SEARCH_STR_TAG_A_ATTR2)) {
			return true;
		}

		return false;
	}

	static boolean isImageOrAnchorTagLine(String line) {
		// A line with none of <img, <IMG, i_ or .gif returns false.
		if (!line.contains(AccessibiltyConstants.SEARCH_STR_IMAGE) && !line.contains(AccessibiltyConstants.SEARCH_STR_IMAGE.toUpperCase())
				&& !line.contains(AccessibiltyConstants.IMAGE_TYPE_ACTION_PREFIX)
				&& !line.contains(AccessibiltyConstants.SEARCH_STR_IMAGE_TYPE)) {
			return false;
		}

		if (getImageType(line).equals(AccessibiltyConstants.IMAGE_TYPE_HEADER) && line.contains(AccessibiltyConstants.SEARCH_STR_TAG_A)) {
			return true;
		}

		if (getImageType(line).equals(AccessibiltyConstants.IMAGE_TYPE_ACTION)
				&& line.contains(AccessibiltyConstants.SEARCH_STR_ACTION_IMAGE)) {
			return true;
		}

		return true;
	}

	private static String getImageType(String line) {

		// For precedence, i_ alone gives action and "<a" alone gives header. Both together give
		// action, and neither gives "type".
		String type = "type";

		if (line.contains(AccessibiltyConstants.IMAGE_TYPE_ACTION_PREFIX)) {
			type = AccessibiltyConstants.IMAGE_TYPE_ACTION;
		}

		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_A)) {
			type = AccessibiltyConstants.IMAGE_TYPE_HEADER;
		}

		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_A)
				&& line.contains(AccessibiltyConstants.IMAGE_TYPE_ACTION_PREFIX)) {
			type = AccessibiltyConstants.IMAGE_TYPE_ACTION;
		}

		return type;

	}

	public static boolean isHtmlLine(String line) {

		// The list is split again on every call, and the first matching prefix ends the search.
		String[] tags = AccessibiltyConstants.HTML_TAGS.split(",");

		for (int i = 0; i < tags.length; i++) {
			if (line.contains(tags[i])) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSkippedImage(String line) {

		boolean isSkippedImage = false;

		// The loop checks every entry, but the result is true as soon as any one entry matches.
		for (int i = 0; i < AccessibiltyConstants.SKIP_STR_IMG.length; i++) {

			if (line.contains(AccessibiltyConstants.SKIP_STR_IMG[i])) {
				isSkippedImage = true;
			}
		}

		return isSkippedImage;
	}

	
	static boolean isRequiredField(String line) {

		boolean isRequiredField = false;

		// Only a marker on the same line as the input counts.
		if (line.contains(AccessibiltyConstants.REQUIRED_LABEL)) {
			isRequiredField = true;
		}

		return isRequiredField;
	}

	
	static int getHeaderLevel(String line) {

		// The default is 2. A "sectionsubhead bgclr2" cell gives 3.
		int headerLevel = 2;

		if (line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_TD_CLASS1)) {
			headerLevel = 2;
		}

		if (line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_TD_CLASS3)) {
			headerLevel = 3;

		}
		return headerLevel;
	}

	static boolean isFormElement(String line) {
		if (line.contains(AccessibiltyConstants.SEARCH_STR_FORM_TAG)) {
			return true;
		}

		return false;

	}

	static boolean isTableElement(String line) {
		if (line.contains(AccessibiltyConstants.SEARCH_STR_TABLE)) {
			return true;
		}

		return false;

	}

	static boolean isTableElementClosed(String line) {
		if (line.contains(AccessibiltyConstants.SEARCH_STR_TABLE_END)) {
			return true;
		}

		return false;

	}

	static boolean isTrElementClosed(String line) {
		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_TR_END)) {
			return true;
		}

		return false;

	}

	static boolean isTrElement(String line) {
		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_TR_START)) {
			return true;
		}

		return false;

	}

	private static boolean onlyContainsNumbers(String text) {
		try {
			// Long.parseLong accepts a leading sign, so "-5" counts as numeric. An empty string or
			// any non-digit gives false.
			Long.parseLong(text);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	static boolean isTdWithSkipImageNumber(String line) {
		// True for a cell line that also names an image on the skip list.
		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_TD_START) && isSkippedImage(line)) {
			return true;
		}
		return false;

	}

	static boolean isTdElement(String line) {
		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_TD_START)) {
			return true;
		}
		return false;

	}

	static boolean isTdElementClosed(String line) {
		if (line.contains(AccessibiltyConstants.SEARCH_STR_TAG_TD_END)) {
			return true;
		}
		return false;

	}

}
