/*
 * Tests for rewriting JSP pages with accessibility markup. Each page is written into a temporary
 * folder, and JspTagHandler.countJspInputTags scans it into a list of per-line maps. updateJspTags
 * then takes that list, writes the rewritten copy into an output folder and appends summary keys
 * to a properties file. The remaining tests call JspParser's single-line string transforms
 * directly.
 */
package com.sap.banking.accessibilty.util;

import static com.galtezo.i18ntools.JobRunner.read;
import static com.galtezo.i18ntools.JobRunner.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JspTagHandlerTest {

	/**
	 * JUnit gives each test a fresh root folder and deletes it afterwards, so file names can
	 * repeat across tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds rows whose cells carry only spacer images, a row mixing text with a spacer, and a
	 * header-cell row, all inside a fixed-width table.
	 */
	private static final String SKIP_ROWS_PAGE = "<html>\n<table width=\"750\">\n<tr>\n"
			+ "<td><img src=\"/grafx/spacer.gif\"></td>\n</tr>\n<tr>\n<td>Name</td>\n"
			+ "<td><img src=\"/grafx/spacer.gif\"></td>\n</tr>\n<tr>\n<th>Name</th>\n</tr>\n</table>\n</html>\n";

	@Test
	public void updateJspTagsWritesAccessibleTagsAndSummaryKeys() throws Exception {
		File dir = tmp.getRoot();
		File page = write(dir, "web/jsp/transfer.jsp", "<%@ include file=\"/inc/ui_top.jsp\" %>\n<form name=\"f\">\n<table width=\"750\">\n<tr>\n"
				+ "<td class=\"sectionsubhead\"><!--L10NStart-->Amount<!--L10NEnd--><span class=\"required\">*</span></td>\n"
				+ "<td><input name=\"amount\" type=\"text\"></td>\n</tr>\n<tr>\n"
				+ "<td class=\"sectionsubhead\"><span><!--L10NStart-->Account<!--L10NEnd--></span></td>\n"
				+ "<td><select name=\"acct\"><option>1</option></select></td>\n</tr>\n<tr>\n"
				+ "<td><a href=\"edit.jsp\"><img src=\"/grafx/i_edit.gif\"></a></td>\n"
				+ "<td><img src=\"/grafx/spacer.gif\"></td>\n"
				+ "<td><ffi:link url=\"/cb/pay.jsp\">Go</ffi:link></td>\n</tr>\n</table>\n</form>\n"
				+ "<table width=\"100%\">\n<tr>\n"
				+ "<td class=\"sectionsubhead\"><ffi:link url=\"/cb/list.jsp?SortedBy=NAME\"><!--L10NStart-->Name<!--L10NEnd--></ffi:link></td>\n"
				+ "</tr>\n</table>\n");
		File properties = new File(dir, "summary.properties");
		// updateJspTags writes into this folder under the page's own file name, so the folder must
		// exist before the call.
		new File(dir, "out").mkdir();

		// The scan result feeds the rewrite directly; the "pay" prefix yields the ids pay_0 and
		// pay_1 asserted below.
		JspTagHandler.updateJspTags(page, "pay", JspTagHandler.countJspInputTags(page), dir + "/out", 0, properties);

		String out = read(new File(dir, "out/transfer.jsp"));
		// The input uses "\n", but rewritten lines end with the platform separator.
		assertTrue(out, out.startsWith("<%@ include file=\"/inc/ui_top.jsp\" %>" + System.lineSeparator()));
		assertTrue(out, out.contains("<table role=\"presentation\" class=\"width100\">"));
		// Label text sitting directly in the cell gets a label-for, and the required marker turns
		// into aria-required on the input.
		assertTrue(out, out.contains("<td class=\"sectionsubhead\"><label for=\"pay_0\"><!--L10NStart-->Amount<!--L10NEnd--></label>"));
		assertTrue(out, out.contains("<input id=\"pay_0\" aria-required=\"true\" name=\"amount\""));
		// When the text is wrapped in a span, the cell gets the id instead and the select points
		// to it with aria-labelledby.
		assertTrue(out, out.contains("<td id=\"pay_1\" class=\"sectionsubhead\"><span>"));
		assertTrue(out, out.contains("<select aria-labelledby=\"pay_1\" name=\"acct\">"));
		// Expected strings keep the double space produced by the rewrite, so they must match
		// character for character.
		assertTrue(out, out.contains("<a title=\"edit\" role=\"button\"  href=\"edit.jsp\">"));
		assertTrue(out, out.contains("<img aria-hidden=\"true\" src=\"/grafx/spacer.gif\">"));
		assertTrue(out, out.contains("<ffi:link  title=\"Edit\" role=\"button\" url=\"/cb/pay.jsp\">"));
		// The second table sits outside the form and gets a summary key built from the page's base
		// name and index 0.
		assertTrue(out, out.contains("<table summary=\"<!--L10NStart-->transfer_summary_0<!--L10NEnd-->\" class=\"width100\">"));
		assertTrue(out, out.contains("<th class=\"sectionsubhead\"><ffi:link url=\"/cb/list.jsp?SortedBy=NAME\">"));
		// Each summary key is appended after a newline with an empty value.
		assertEquals("\ntransfer_summary_0=", read(properties));
	}

	@Test
	public void rowsAndCellsHoldingOnlySkipImagesAreFound() throws Exception {
		File page = write(tmp.getRoot(), "p.jsp", SKIP_ROWS_PAGE);

		List<HashMap<Integer, Integer>> maps = JspTagHandler.countJspInputTags(page);

		// Comparing toString of single-entry maps checks key and value together.
		assertEquals("{3=5}", maps.get(8).toString());
		assertEquals("{8=8}", maps.get(9).toString());
		// With no sort header row, the closed table is a form table.
		assertEquals("{0=2}", maps.get(6).toString());
	}

	@Test
	public void tableWidthRules() {
		// Only the widths 750 and 100% become the width100 class; other widths pass through
		// unchanged, and a table without a width gives null.
		assertEquals("<table class=\"width100\">", JspParser.updateTableWidth("<table width=\"750\">"));
		assertEquals("<table class=\"width100\">", JspParser.updateTableWidth("<table width=\"100%\">"));
		assertEquals("<table width=\"10%\">", JspParser.updateTableWidth("<table width=\"10%\">"));
		assertEquals("<table width=\"300\">", JspParser.updateTableWidth("<table width=\"300\">"));
		assertNull(JspParser.updateTableWidth("<table>"));
		// The "form" kind adds role presentation and keeps the remaining attributes after the
		// class.
		assertEquals("<table role=\"presentation\" class=\"width100\" border=\"0\">",
				JspParser.updateTableHeaderTags("<table width=\"750\" border=\"0\">", "form", "s"));
	}

	@Test
	public void selectLinesNeedASpaceAfterTheTagAndNoLabel() {
		assertTrue(JspParser.isSelectLine("<select name=\"a\">"));
		assertTrue(JspParser.isSelectLine("<td><select"));
		// A bare tag without a following space, or one already carrying aria-labelledby, is not
		// treated as a select line.
		assertFalse(JspParser.isSelectLine("<select>"));
		assertFalse(JspParser.isSelectLine("<select aria-labelledby=\"x\" name=\"a\">"));
	}

	@Test
	public void imageAltNamesComeFromTheActionSectionOrFileName() {
		// The title comes from the image file name after "i_" with underscores dropped, so
		// i_edit_item gives edititem.
		assertEquals("<a title=\"edititem\" role=\"button\"  href=\"e.jsp\"><img src=\"/grafx/i_edit_item.gif\"></a>",
				JspParser.updateImageTags("<a href=\"e.jsp\"><img src=\"/grafx/i_edit_item.gif\"></a>"));
		assertEquals("<a title=\"edit\" role=\"button\"  href=\"multi_pay.jsp\"><img src=\"/grafx/i_edit.gif\"></a>",
				JspParser.updateImageTags("<a href=\"multi_pay.jsp\"><img src=\"/grafx/i_edit.gif\"></a>"));
		// For a section expression, the quoted section name becomes the title.
		assertEquals("<a title=\"Payments\" role=\"button\"  href=\"p.jsp\"><img src=\"/grafx/<%= section.equals(\"Payments\") %>.png\"></a>",
				JspParser.updateImageTags("<a href=\"p.jsp\"><img src=\"/grafx/<%= section.equals(\"Payments\") %>.png\"></a>"));
		// For ffi:link, the title and role are inserted right after the tag name.
		assertEquals("<ffi:link  title=\"logo\" role=\"button\" url=\"x.jsp\"><img src=\"/grafx/icons/logo.png\"></ffi:link>",
				JspParser.updateImageTags("<ffi:link url=\"x.jsp\"><img src=\"/grafx/icons/logo.png\"></ffi:link>"));
	}
}
