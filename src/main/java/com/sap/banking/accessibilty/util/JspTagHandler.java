/*
 * Scans a JSP file line by line and records the line numbers where JspParser spots labels, inputs,
 * selects, header tds, images, links, forms, skip images and table/tr/td openings and closings,
 * then pairs those numbers into maps. countJspInputTags returns the maps as a positional list.
 * updateJspTags and updateJspTagsUi each reread the file and rewrite, through JspParser, the lines
 * whose numbers appear in those maps, then pass the rebuilt text to AccessibilityFileUtil.
 * printAccessibilitySummary formats the first seven maps as a report. The maps match by line
 * number alone, so they must come from the same unchanged file the update methods read.
 */
package com.sap.banking.accessibilty.util;

import com.sap.banking.accessibilty.constants.AccessibiltyConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * JspTagHandler class handle all jsp tags specific operations
 *
 */
public class JspTagHandler {
	/**
	 * Tag type handed to updateHtmlTags; only this value makes it also add each paired start line
	 * to selectTdTagLineNumber.
	 */
	private static final String TAGTYPE_SELECT = "select";

	/**
	 * countJspInputTags method process jsp file to identify
	 * <code>label</code>,<code>input</code> and <code>select</code> tags
	 * 
	 * @param fileName jsp file path
	 */
	public static List<HashMap<Integer, Integer>> countJspInputTags(File fileName) {

		int lineNumber = 0;
		// Lines JspParser accepts as html; updateHtmlTags keeps a start/target pair only when the
		// start line is in this list.
		ArrayList<Integer> htmlLineNumber = new ArrayList<Integer>();
		ArrayList<Integer> labelLineNumber = new ArrayList<Integer>();
		ArrayList<Integer> inputLineNumber = new ArrayList<Integer>();
		ArrayList<Integer> headerTdLineNumber = new ArrayList<Integer>();
		ArrayList<Integer> selectTagLineNumber = new ArrayList<Integer>();
		// Filled by the select pass of updateHtmlTags and later used to drop those header td lines
		// before they are paired with inputs.
		ArrayList<Integer> selectTdTagLineNumber = new ArrayList<Integer>();
		ArrayList<Integer> imgTagLineNumber = new ArrayList<Integer>();
		ArrayList<Integer> ffiLinkTagLineNumber = new ArrayList<Integer>();
		ArrayList<Integer> formElementNumber = new ArrayList<Integer>();
		ArrayList<Integer> tableElementNumber = new ArrayList<Integer>();
		ArrayList<Integer> trElementNumber = new ArrayList<Integer>();
		ArrayList<Integer> tdElementNumber = new ArrayList<Integer>();
		ArrayList<Integer> tableHeaderElementNumbers = new ArrayList<Integer>();
		// Lines holding table header tds; processTableTags uses the first and last of them to tell
		// data tables from form tables.
		ArrayList<Integer> dataTableRowNumber = new ArrayList<Integer>();
		ArrayList<Integer> dataTableHeaderNumber = new ArrayList<Integer>();
		ArrayList<Integer> skipImageNumber = new ArrayList<Integer>();
		HashMap<Integer, Integer> totalInputLabelTags = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> totalTdTags = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> totalSelectTdTags = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> totalImageTags = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> totalFFILinkTags = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> totalDataTableTags = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> totalTableTags = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> totalTableHeaderTags = new HashMap<Integer, Integer>();
		List<HashMap<Integer, Integer>> jspTagsMapList = new ArrayList<HashMap<Integer, Integer>>();
		// Each of these three maps sends an opening line to the line that closes the same element,
		// found by the stack matching in the loop below.
		Map<Integer, Integer> tableDiffMap = new HashMap<Integer, Integer>();
		Map<Integer, Integer> trDiffMap = new HashMap<Integer, Integer>();
		Map<Integer, Integer> tdDiffMap = new HashMap<Integer, Integer>();
		// Opening line to closing line of tds that hold a skip image on their opening line but sit
		// outside a fully skipped row.
		HashMap<Integer, Integer> tdSkipImgMap = new HashMap<Integer, Integer>();
		// Opening line to closing line of rows in which every td holds a skip image.
		HashMap<Integer, Integer> trToSkipMap = new HashMap<Integer, Integer>();
		Map<Integer, Integer> tdToSkipMap = new HashMap<Integer, Integer>();

		// On IOException the stack trace is printed and the list is returned holding only the maps
		// added so far, which is none if reading fails before the adds at the end.
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			String line;
			// The checks are independent, so one line can land in several lists, for example a td
			// that also holds an input.
			while ((line = br.readLine()) != null) {
				lineNumber++;
				if (JspParser.isLabelTagsLine(line)) {
					labelLineNumber.add(lineNumber);
				}
				if (JspParser.isInputTagsLine(line)) {
					inputLineNumber.add(lineNumber);
				}
				if (JspParser.isHeaderTdLine(line)) {
					headerTdLineNumber.add(lineNumber);
				}
				if (JspParser.isSelectLine(line)) {
					selectTagLineNumber.add(lineNumber);
				}
				if (JspParser.isImageOrAnchorTagLine(line)) {
					imgTagLineNumber.add(lineNumber);
				}
				if (JspParser.isHtmlLine(line)) {
					htmlLineNumber.add(lineNumber);
				}
				if (JspParser.isffiLinkUrl(line)) {
					ffiLinkTagLineNumber.add(lineNumber);
				}
				if (JspParser.isFormElement(line)) {
					formElementNumber.add(lineNumber);
				}
				if (JspParser.isTableHeaderTdLine(line)) {
					dataTableRowNumber.add(lineNumber);
				}
				// A table opening and closing on one line is pushed here first and popped at once
				// below, mapping that line to itself.
				if (JspParser.isTableElement(line)) {
					// tableElementNumber acts as a stack of open tables and is popped on close.
					// tableHeaderElementNumbers keeps every opening line.
					tableElementNumber.add(lineNumber);
					tableHeaderElementNumbers.add(lineNumber);
				}
				// A closing tag with no open table on the stack is ignored. Example: tables open
				// at 5 and 8 and close at 12 and 20, giving 8->12 and 5->20.
				if (JspParser.isTableElementClosed(line) && tableElementNumber.size() > 0) {
					final Integer tab = tableElementNumber.get(tableElementNumber.size() - 1);
					tableDiffMap.put(tab, lineNumber);
					tableElementNumber.remove(tableElementNumber.size() - 1);
				}
				if (JspParser.isTrElement(line)) {
					trElementNumber.add(lineNumber);
				}
				// Rows use the same stack matching as tables, so nested rows close innermost
				// first.
				if (JspParser.isTrElementClosed(line) && trElementNumber.size() > 0) {
					final Integer tr = trElementNumber.get(trElementNumber.size() - 1);
					trDiffMap.put(tr, lineNumber);
					trElementNumber.remove(trElementNumber.size() - 1);
				}
				if (JspParser.isTdElement(line)) {
					tdElementNumber.add(lineNumber);
				}
				// Tds use the same stack matching as tables.
				if (JspParser.isTdElementClosed(line) && tdElementNumber.size() > 0) {
					final Integer td = tdElementNumber.get(tdElementNumber.size() - 1);
					tdDiffMap.put(td, lineNumber);
					tdElementNumber.remove(tdElementNumber.size() - 1);
				}
				// Skip images are recorded by line only; the passes below place them inside rows
				// and tds by comparing line numbers.
				if (JspParser.isSkippedImage(line)) {
					skipImageNumber.add(lineNumber);
				}
			}

			// Collecting all tr tags related to images only
			for (final Integer trKey : trDiffMap.keySet()) {
				// A td counts toward this row when its opening and closing lines both fall inside
				// the row's lines, bounds included.
				final int trNumber = trDiffMap.get(trKey);
				int tdCount = 0;
				int imgCount = 0;
				for (final Integer tdKey : tdDiffMap.keySet()) {
					final int tdNumber = tdDiffMap.get(tdKey);
					if (trKey <= tdKey && tdNumber <= trNumber) {
						tdCount++;
					}
				}
				// A skip image counts only when it lies strictly between the row's opening and
				// closing lines.
				for (int j = 0; j < skipImageNumber.size(); j++) {
					final int tdSkipLineNumber = skipImageNumber.get(j);
					if (tdSkipLineNumber > trKey && tdSkipLineNumber < trDiffMap.get(trKey)) {
						imgCount++;
					}
				}
				// The row is skipped when its skip-image count equals its td count. For example,
				// tds 11-13 and 14-16 with skip images on 12 and 15 give 2 == 2. A row with no skip
				// images is kept.
				if (tdCount == imgCount && imgCount > 0) {
					trToSkipMap.put(trKey, trNumber);
				}

			}

			// Every td wholly inside a skipped row is gathered here, so the next pass leaves those
			// tds to the row-level handling.
			for (final Integer trKey : trToSkipMap.keySet()) {
				final int trNumber = trToSkipMap.get(trKey);
				for (final Integer tdKey : tdDiffMap.keySet()) {
					final int tdNumber = tdDiffMap.get(tdKey);
					if (trKey <= tdKey && tdNumber <= trNumber) {
						tdToSkipMap.put(tdKey, tdNumber);
					}
				}
			}
			// Following logic is fetch those td's which has only image tags
			for (final Integer tdKey : tdDiffMap.keySet()) {
				for (int j = 0; j < skipImageNumber.size(); j++) {
					if ((!tdToSkipMap.containsKey(tdKey)) && skipImageNumber.get(j).intValue() == tdKey) {
						tdSkipImgMap.put(tdKey, tdDiffMap.get(tdKey));
					}
				}
			}

			// Runs after the scan so tableDiffMap is complete; tableElementNumber now holds only
			// openings that never closed, and processTableTags appends the form tables after them.
			processTableTags(tableDiffMap, dataTableRowNumber, tableElementNumber, dataTableHeaderNumber,
					totalTableTags, totalDataTableTags);

			// input label search logic for input
			updateHtmlTags("label", labelLineNumber, inputLineNumber, htmlLineNumber, selectTdTagLineNumber,
					totalInputLabelTags);

			// input label search logic for select
			updateHtmlTags(TAGTYPE_SELECT, headerTdLineNumber, selectTagLineNumber, htmlLineNumber, selectTdTagLineNumber,
					totalSelectTdTags);

			// Drops from the header td list each line the select pass paired with a select, so
			// those tds are not paired with inputs as well; remove is by value and does nothing
			// for absent lines.
			for (int i = 0; i < headerTdLineNumber.size(); i++) {
				for (int j = 0; j < selectTdTagLineNumber.size(); j++) {
					headerTdLineNumber.remove(selectTdTagLineNumber.get(j));

				}
			}
			// Each header td left over is keyed to input lines on other lines; since put
			// overwrites, a header keeps the last input line, in list order, that gets through the
			// checks.
			for (int i = 0; i < headerTdLineNumber.size(); i++) {
				for (int j = 0; j < inputLineNumber.size(); j++) {
					// pair each header td line with the input lines on other lines
					if (headerTdLineNumber.get(i).intValue() != inputLineNumber.get(j).intValue()) {
						if (((headerTdLineNumber.get(i) != inputLineNumber.get(j) + 1)
								| (headerTdLineNumber.get(i) != inputLineNumber.get(j) + 2))) {
							totalTdTags.put(headerTdLineNumber.get(i), inputLineNumber.get(j));
						}
					}

				}
			}

			// create map for img and anchor tags
			for (int j = 0; j < imgTagLineNumber.size(); j++) {
				// Keys are list positions from 0, values are line numbers, which is why the update
				// methods look these maps up with containsValue.
				totalImageTags.put(j, imgTagLineNumber.get(j));
			}

			// create map for ffi link tags
			for (int j = 0; j < ffiLinkTagLineNumber.size(); j++) {
				totalFFILinkTags.put(j, ffiLinkTagLineNumber.get(j));
			}

			// create map for table headers
			for (int j = 0; j < tableHeaderElementNumbers.size(); j++) {
				totalTableHeaderTags.put(j, tableHeaderElementNumbers.get(j));
			}

			// create map for table headers
			for (int j = 0; j < tableHeaderElementNumbers.size(); j++) {
				totalTableHeaderTags.put(j, tableHeaderElementNumbers.get(j));
			}

			// Positions are a contract. 0 label->input, 1 header td->input, 2 select td->select, 3
			// images, 4 ffi links, 5 data table, 6 form tables, 7 table openings, 8 rows to skip,
			// 9 tds to skip. updateJspTags, updateJspTagsUi and printAccessibilitySummary index by
			// these positions.
			jspTagsMapList.add(totalInputLabelTags);
			// Positions 8 and 9 hold opening->closing pairs, so updateJspTagsUi checks both keys
			// and values to reach both ends of a row or td.
			jspTagsMapList.add(totalTdTags);
			jspTagsMapList.add(totalSelectTdTags);
			jspTagsMapList.add(totalImageTags);
			jspTagsMapList.add(totalFFILinkTags);
			jspTagsMapList.add(totalDataTableTags);
			jspTagsMapList.add(totalTableTags);
			jspTagsMapList.add(totalTableHeaderTags);
			jspTagsMapList.add(trToSkipMap);
			jspTagsMapList.add(tdSkipImgMap);

			// Prints the skipped rows and tds to standard output as opening-closing pairs.
			for (final Integer key : trToSkipMap.keySet()) {
				System.out.println("TRtoSkip=" + key + "-" + trToSkipMap.get(key));
			}

			for (final Integer key : tdSkipImgMap.keySet()) {
				System.out.println("TDtoSkip=" + key + "-" + tdSkipImgMap.get(key));
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return jspTagsMapList;
	}

	/**
	 * updateJspTags method process jsp file to update the <code>label</code> and
	 * <code>input</code> tags
	 * 
	 * @param fileName jsp file path
	 * @param moduleName module name to be added to id attribute in
	 *                   <code>label</code> and <code>input</code> tags
	 * @param jspTagsMapList tag line maps from countJspInputTags
	 * @param moduleCounter starting counter for generated ids
	 */
	public static void updateJspTags(File fileName, String moduleName, List<HashMap<Integer, Integer>> jspTagsMapList,
			String destinationLocation, int moduleCounter, File propertyFile) {
		// Rewritten file text; every line read appends exactly one entry plus the platform line
		// separator, whether or not it was changed.
		String oldContent = "";
		String dataTableSummary = "";
		// Prefix for data table summary keys, e.g. "transfer.jsp" gives keys "transfer_summary_0",
		// "transfer_summary_1".
		final String pageName = fileName.getName().replace(".jsp", "");
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			String currentLine;
			int lineNumber = 0;
			// Numbers the summary keys; it advances only when a data table line is rewritten, so a
			// failed rewrite leaves the next table with the same key.
			int initialModuleCounter = 0;
			// Set by a required-field marker line and cleared by the next input rewrite attempt,
			// so the flag reaches only the first input after the marker.
			boolean isRequiredField = false;
			while ((currentLine = br.readLine()) != null) {
				String newLabelLine = null;
				String newInputLine = null;
				String newSelectLine = null;
				lineNumber++;
				if (JspParser.isRequiredField(currentLine)) {
					isRequiredField = true;
				}

				// The branches are exclusive and tried in this order: label key, select, header
				// td, input, select td, image, link, data table, form table; a line matching
				// several takes only the first.
				if (jspTagsMapList.get(0).containsKey(lineNumber)) {
					System.out.println("Lno=" + lineNumber + " keys=" + jspTagsMapList.get(0).keySet().toString());
					// label update
					newLabelLine = JspParser.updateLabelTags(moduleName, currentLine, moduleCounter);
					// Label and input on one line: the input rewrite runs on the already rewritten
					// label line, and both get the same counter value before it advances.
					if (jspTagsMapList.get(0).containsValue(lineNumber)) {
						if (newLabelLine != null) {
							// input update
							newInputLine = JspParser.updateInputTags(moduleName, newLabelLine, moduleCounter,
									isRequiredField);
							if (isRequiredField) {
								isRequiredField = false;
							}
							if (newInputLine != null) {
								currentLine = newInputLine;
								moduleCounter++;
								oldContent = oldContent + currentLine + System.lineSeparator();
							} else {
								oldContent = oldContent + newLabelLine + System.lineSeparator();
							}
						} else {
							// When the label rewrite gives null, the input on that line is not
							// rewritten and the counter stays put.
							oldContent = oldContent + currentLine + System.lineSeparator();
						}
					} else {

						if (newLabelLine != null) {
							oldContent = oldContent + newLabelLine + System.lineSeparator();
						} else {
							oldContent = oldContent + currentLine + System.lineSeparator();
						}
					}
				}
				// if select tag
				else if (jspTagsMapList.get(2).containsValue(lineNumber)) {
					// The select gets the current counter, which advances only on a successful
					// rewrite.
					newSelectLine = JspParser.updateSelectTags(moduleName, currentLine, moduleCounter);
					if (newSelectLine != null) {
						currentLine = newSelectLine;
						moduleCounter++;
						oldContent = oldContent + currentLine + System.lineSeparator();
					} else {
						oldContent = oldContent + currentLine + System.lineSeparator();
					}
				}
				// if table header td
				else if (jspTagsMapList.get(1).containsKey(lineNumber)) {
					// Header tds are rewritten with the level JspParser reads from the line; the
					// counter is not used here.
					newInputLine = JspParser.updateTableTags(currentLine,
							JspParser.getHeaderLevel(currentLine));
					if (newInputLine != null) {
						currentLine = newInputLine;
						oldContent = oldContent + currentLine + System.lineSeparator();
					} else {
						oldContent = oldContent + currentLine + System.lineSeparator();
					}
				} else if (jspTagsMapList.get(0).containsValue(lineNumber)) {
					// input update
					newInputLine = JspParser.updateInputTags(moduleName, currentLine, moduleCounter,
							isRequiredField);
					// The flag is cleared even when the input rewrite returns null.
					if (isRequiredField) {
						isRequiredField = false;
					}
					if (newInputLine != null) {
						currentLine = newInputLine;
						moduleCounter++;
						oldContent = oldContent + currentLine + System.lineSeparator();
					} else {
						oldContent = oldContent + currentLine + System.lineSeparator();
					}
				} else if (jspTagsMapList.get(2).containsKey(lineNumber)) {
					// The td before a select is rewritten with the current counter without
					// advancing it, so the select on a later line gets the same value unless
					// another rewrite in between advances it.
					newSelectLine = JspParser.updateTableTagsForSelect(moduleName, currentLine,
							moduleCounter);
					if (newSelectLine != null) {
						currentLine = newSelectLine;
						oldContent = oldContent + currentLine + System.lineSeparator();
					} else {
						oldContent = oldContent + currentLine + System.lineSeparator();
					}
				} else if (jspTagsMapList.get(3).containsValue(lineNumber)) {
					// Image and anchor lines are matched by value because map 3 is keyed by
					// position.
					String updatedTagLine = JspParser.updateImageTags(currentLine);
					if (updatedTagLine != null) {
						currentLine = updatedTagLine;
						oldContent = oldContent + currentLine + System.lineSeparator();
					} else {
						oldContent = oldContent + currentLine + System.lineSeparator();
					}
				} else if (jspTagsMapList.get(4).containsValue(lineNumber)) {
					// Link lines are matched by value because map 4 is keyed by position.
					String updatedTagLine = JspParser.updateFFILinkTags(currentLine);
					if (updatedTagLine != null) {
						currentLine = updatedTagLine;
						oldContent = oldContent + currentLine + System.lineSeparator();
					} else {
						oldContent = oldContent + currentLine + System.lineSeparator();
					}
				} else if (jspTagsMapList.get(5).containsValue(lineNumber)) {
					// The summary entry, e.g. "\ntransfer_summary_0=", is appended whether or not
					// the table line was rewritten.
					final String summaryDetails = pageName + "_summary_" + initialModuleCounter;
					String updateHeaderTableTag = JspParser.updateTableHeaderTags(currentLine,
							AccessibiltyConstants.DATA_TABLE_TYPE, summaryDetails);
					dataTableSummary = dataTableSummary + "\n" + summaryDetails + "=";
					if (updateHeaderTableTag != null) {
						currentLine = updateHeaderTableTag;
						initialModuleCounter++;
						oldContent = oldContent + currentLine + System.lineSeparator();
					} else {
						oldContent = oldContent + currentLine + System.lineSeparator();
					}
				} else if (jspTagsMapList.get(6).containsValue(lineNumber)) {
					// Form tables use the key the next data table would get, add no summary entry
					// and do not advance the counter.
					final String summaryDetails = pageName + "_summary_" + initialModuleCounter;
					String updateHeaderTableTag = JspParser.updateTableHeaderTags(currentLine,
							AccessibiltyConstants.FORM_TABLE_TYPE, summaryDetails);
					if (updateHeaderTableTag != null) {
						currentLine = updateHeaderTableTag;
						oldContent = oldContent + currentLine + System.lineSeparator();
					} else {
						oldContent = oldContent + currentLine + System.lineSeparator();
					}
				} else {
					oldContent = oldContent + currentLine + System.lineSeparator();
				}
			}

			// Writes the rebuilt text for this page to the destination, then writes the collected
			// summary keys to the property file.
			AccessibilityFileUtil.writeFile(fileName, oldContent, destinationLocation);
			AccessibilityFileUtil.createFile(dataTableSummary, propertyFile);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * updateJspTagsUi method process jsp file to update the <code>tables</code> and
	 * <code>skip images</code> tags
	 * 
	 * @param fileName jsp file path
	 * @param moduleName module name
	 * @param jspTagsMapList tag line maps from countJspInputTags
	 * @param moduleCounter starting counter for generated ids
	 */
	public static void updateJspTagsUi(File fileName, String moduleName, List<HashMap<Integer, Integer>> jspTagsMapList,
			String destinationLocation, int moduleCounter, File propertyFile) {
		// Stays empty in this method, so createFile below always receives an empty summary.
		String oldContent = "";
		String dataTableSummary = "";
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
			String currentLine;
			int lineNumber = 0;
			while ((currentLine = br.readLine()) != null) {
				String newInputLine = null;
				String commentedTagLine = null;
				lineNumber++;
				// Merge table width
				if (jspTagsMapList.get(7).containsValue(lineNumber)) {
				    if (jspTagsMapList.get(8).containsValue(lineNumber) || jspTagsMapList.get(8).containsKey(lineNumber)) {
				    	String updateTableWidthTag = JspParser.updateTableWidth(currentLine);
				    	String commentedImgTag = null;
				    	// If the width update gives null, the skip image comment is applied to the
				    	// line as read.
				    	if (updateTableWidthTag != null) {
						    commentedImgTag = JspParser.commentSkipImageTag(updateTableWidthTag);
						} else {
							commentedImgTag = JspParser.commentSkipImageTag(currentLine);
						}
	                    if (commentedImgTag != null) {
	                        currentLine = commentedImgTag;
	                        oldContent = oldContent + currentLine + System.lineSeparator();
	                    } else {
	                        oldContent = oldContent + currentLine + System.lineSeparator();
	                    }
				    }
					else {
						String updateTableWidth = JspParser.updateTableWidth(currentLine);
						if (updateTableWidth != null) {
							currentLine = updateTableWidth;
							oldContent = oldContent + currentLine + System.lineSeparator();
						} else {
							oldContent = oldContent + currentLine + System.lineSeparator();
						}
					}
				}
				else if (jspTagsMapList.get(8).containsValue(lineNumber) || jspTagsMapList.get(8).containsKey(lineNumber)) {
					commentedTagLine= JspParser.commentSkipImageTag(currentLine);
					if (commentedTagLine != null) {
						currentLine = commentedTagLine;
						oldContent = oldContent + currentLine + System.lineSeparator();
					} else {
						oldContent = oldContent + currentLine + System.lineSeparator();
					}
				}
				else if (jspTagsMapList.get(9).containsValue(lineNumber) || jspTagsMapList.get(9).containsKey(lineNumber)) {
					// comment skip images in td tags
					newInputLine = JspParser.commentSkipImageTDTag(currentLine);
					// A null result keeps the td line as read.
					if (newInputLine != null) {
						currentLine = newInputLine;
						oldContent = oldContent + currentLine + System.lineSeparator();
					} else {
						oldContent = oldContent + currentLine + System.lineSeparator();
					}
				} else {
					oldContent = oldContent + currentLine + System.lineSeparator();
				}
			}

			// The page is written to the destination even when no line was changed.
			AccessibilityFileUtil.writeFile(fileName, oldContent, destinationLocation);
			AccessibilityFileUtil.createFile(dataTableSummary, propertyFile);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pairs each target line with its nearest preceding start line and records
	 * the pairs whose start line is an html line.
	 * 
	 * @param tagType
	 * @param starts
	 * @param targets
	 * @param htmlLines
	 * @param selectTdTagLineNumber
	 * @param totalSelectTdTags
	 */
	private static void updateHtmlTags(final String tagType, ArrayList<Integer> starts, ArrayList<Integer> targets,
			ArrayList<Integer> htmlLines, ArrayList<Integer> selectTdTagLineNumber,
			Map<Integer, Integer> totalSelectTdTags) {
		// Targets are taken in file order and starts are in ascending line order, so the pass
		// keeps the smallest gap from each target back to a start line at or before it.
		boolean isSelectLine = false;
		// A gap of 0 stands either for a start on the target's own line or for no start at all; in
		// both cases the target is later paired with itself if its own line is an html line.
		int diff = 0;
		Map<Integer, Integer> htmlTags = new HashMap<Integer, Integer>();

		for (int i = 0; i < targets.size(); i++) {
			for (int j = 0; j < starts.size(); j++) {
				// Starts after the target are ignored. Example: labels at 10 and 14 and an input
				// at 15 give gaps 5 and 1, so 1 is kept and the start is 14.
				if (starts.get(j) <= targets.get(i)) {
					final int tmpDiff = targets.get(i) - starts.get(j);
					// Because starts are ascending, a start on the target's own line is the last
					// one checked, so its 0 is not replaced.
					if (diff != 0) {
						if (tmpDiff < diff) {
							diff = tmpDiff;
						}
					} else {
						diff = tmpDiff;
					}
				}
			}
			// Target lines are distinct, so each gets one entry holding its final gap.
			if (!htmlTags.containsKey(targets.get(i))) {
				htmlTags.put(targets.get(i), diff);
			}
			diff = 0;
		}
		// Entries are walked in ascending target order, so when several targets share one start,
		// the lowest target is kept (see the containsKey checks below).
		for (final Entry<Integer, Integer> entry : entriesSortedByKeys(htmlTags)) {
			int lineDiff = entry.getValue();
			// The chosen start line, rebuilt from the target and its gap.
			final int headerLineNumber = entry.getKey() - lineDiff;

			if (lineDiff == 0) {
				// select line check
				final int htmlLine = entry.getKey();
				// Same-line case: kept only when the line is an html line.
				if (htmlLines.contains(htmlLine) && htmlLine == headerLineNumber) {
					if (tagType.equals(TAGTYPE_SELECT)) {
						selectTdTagLineNumber.add(headerLineNumber);
					}
					// With targets walked in ascending order, the first target paired with a start
					// is the one kept for it.
					if (!totalSelectTdTags.containsKey(headerLineNumber)) {
						totalSelectTdTags.put(headerLineNumber, entry.getKey());
					}

				}
			} else {
				int minimumDiff = 0;
				// Only the step with i equal to the gap reaches the start line, so a pair is
				// recorded exactly when the start line is an html line.
				for (int i = 1; i < lineDiff + 1; i++) {
					// select line check
					final int htmlLine = entry.getKey() - i;
					if (htmlLines.contains(htmlLine) && htmlLine == headerLineNumber) {
						if (tagType.equals(TAGTYPE_SELECT)) {
							// Only the select pass feeds the list of paired td lines.
							selectTdTagLineNumber.add(headerLineNumber);
						}
						if (!totalSelectTdTags.containsKey(headerLineNumber)) {
							totalSelectTdTags.put(headerLineNumber, entry.getKey());
						}
					}
				}
			}
		}
	}

	/**
	 * This method process the tables and get data tables and static tables line
	 * 
	 * @param tableDiffMap
	 * @param dataTableRowNumber
	 * @param tableElementNumber
	 * @param dataTableHeaderNumber
	 * @param totalTableTags
	 * @param totalDataTableTags
	 */
	private static void processTableTags(Map<Integer, Integer> tableDiffMap, ArrayList<Integer> dataTableRowNumber,
			ArrayList<Integer> tableElementNumber, ArrayList<Integer> dataTableHeaderNumber,
			Map<Integer, Integer> totalTableTags, Map<Integer, Integer> totalDataTableTags) {
		int cnt = 0;

		// tableDiffMap is a HashMap, so tables are appended in its iteration order, which is not
		// tied to line order.
		for (final Entry<Integer, Integer> entry : tableDiffMap.entrySet()) {
			// With no data-table header rows, every closed table is a form table.
			if (dataTableRowNumber.size() > 0) {
				// Example: header rows at 20 and 35; a table from 10 to 50 is a data table, one
				// from 22 to 30 is a form table.
				final boolean opensBeforeFirstHeaderRow = (entry.getKey() < dataTableRowNumber.get(0));
				final boolean closesAfterLastHeaderRow = (entry.getValue() > dataTableRowNumber.get(dataTableRowNumber.size() - 1));
				if (opensBeforeFirstHeaderRow && closesAfterLastHeaderRow) {
					dataTableHeaderNumber.add(entry.getKey());
				} else {
					tableElementNumber.add(entry.getKey());
				}
			} else {
				tableElementNumber.add(entry.getKey());
			}
		}

		// Keys are list positions, values opening lines; the open tables left on the stack are
		// included.
		for (int j = 0; j < tableElementNumber.size(); j++) {
			totalTableTags.put(j, tableElementNumber.get(j));
		}

		if (!dataTableHeaderNumber.isEmpty()) {
			// Only the data table with the largest opening line, the innermost of the enclosing
			// ones, is recorded, under key 0.
			totalDataTableTags.put(0, Collections.max(dataTableHeaderNumber));
		}
	}

	/**
	 * Returns the entries in a new list sorted by ascending key; the map's own order is left
	 * unchanged.
	 */
	static List<Entry<Integer, Integer>> entriesSortedByKeys(
			Map<Integer, Integer> map) {
		final List<Entry<Integer, Integer>> sortedEntries = new ArrayList<Entry<Integer, Integer>>(map.entrySet());
		Collections.sort(sortedEntries, new Comparator<Entry<Integer, Integer>>() {
			@Override
			public int compare(Entry<Integer, Integer> e1, Entry<Integer, Integer> e2) {
				// Natural Integer order, so key 12 sorts before key 120.
				return e1.getKey().compareTo(e2.getKey());
			}
		});
		return sortedEntries;
	}

	/**
	 * Builds a text summary of the tag lines found in a page.
	 * 
	 * @param pageName
	 * @param jspTagsMapList
	 * @return summary text
	 */
	public static String printAccessibilitySummary(String pageName, List<HashMap<Integer, Integer>> jspTagsMapList) {
		// Reports positions 0 to 6 only; the table opening, skipped row and skipped td maps are
		// not printed.
		String printContent = "\n*********************************************************" + "\nPage:" + pageName
				+ "\n" + "*********************************************************\n";

		// Label count is the number of distinct label lines in map 0.
		printContent = printContent + "Total Label           | " + jspTagsMapList.get(0).keySet().size();
		printContent = printContent + "\nLables                | " + jspTagsMapList.get(0).keySet().toString();
		printContent = printContent + "\n---------------------------------------------------------";
		// Input count is the number of values, one per label entry, so an input shared by two
		// labels is counted twice.
		printContent = printContent + "\nTotal Input           | " + jspTagsMapList.get(0).values().size();
		printContent = printContent + "\nInputs                | " + jspTagsMapList.get(0).values().toString();
		printContent = printContent + "\n---------------------------------------------------------";
		printContent = printContent + "\nTotal Headers         | " + jspTagsMapList.get(1).keySet().size();
		printContent = printContent + "\nHeaders               | " + jspTagsMapList.get(1).keySet().toString();
		printContent = printContent + "\n---------------------------------------------------------";
		printContent = printContent + "\nTotal Select TD       | " + jspTagsMapList.get(2).keySet().size();
		printContent = printContent + "\nSelect TD             | " + jspTagsMapList.get(2).keySet().toString();
		printContent = printContent + "\n---------------------------------------------------------";
		printContent = printContent + "\nTotal Select          | " + jspTagsMapList.get(2).values().size();
		printContent = printContent + "\nSelect                | " + jspTagsMapList.get(2).values().toString();
		printContent = printContent + "\n---------------------------------------------------------";
		// Maps 3 to 6 are keyed by position, so their values are the line numbers shown.
		printContent = printContent + "\nTotal Images          | " + jspTagsMapList.get(3).values().size();
		printContent = printContent + "\nImages                | " + jspTagsMapList.get(3).values().toString();
		printContent = printContent + "\n---------------------------------------------------------";
		printContent = printContent + "\nTotal FFILINK         | " + jspTagsMapList.get(4).values().size();
		printContent = printContent + "\nFFILINK               | " + jspTagsMapList.get(4).values().toString();
		printContent = printContent + "\n---------------------------------------------------------";
		printContent = printContent + "\nTotalDATA TABLE HEADER| " + jspTagsMapList.get(5).values().size();
		printContent = printContent + "\nDATA TABLE HEADERS    | " + jspTagsMapList.get(5).values().toString();
		printContent = printContent + "\n---------------------------------------------------------";
		printContent = printContent + "\nTotalFORM TABLE HEADER| " + jspTagsMapList.get(6).values().size();
		printContent = printContent + "\nFORM TABLE HEADERS    | " + jspTagsMapList.get(6).values().toString();
		// The report ends with a closing rule and no trailing newline.
		printContent = printContent + "\n*********************************************************";
		return printContent;
	}
}
