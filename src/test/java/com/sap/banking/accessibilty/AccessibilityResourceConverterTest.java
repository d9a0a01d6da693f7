/*
 * Runs AccessibilityResourceConverter over a web/jsp tree and checks the rewritten pages, the
 * copied non-page files, the summary log and the exit codes. The expected rewrites turn
 * width="750" into class="width100" and wrap spacer-image rows and cells in REMOVE_SKIP_IMAGE
 * comment markers.
 */
package com.sap.banking.accessibilty;

import static com.galtezo.i18ntools.JobRunner.read;
import static com.galtezo.i18ntools.JobRunner.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galtezo.i18ntools.JobRunner;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AccessibilityResourceConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesTheTreeAgainRewritesEachPageAndLogsASummary() throws Exception {
		File dir = tmp.getRoot();
		// The page has one row that holds only a spacer image and one row with a text cell plus a
		// spacer cell. The first row is commented out whole, and in the second only the spacer
		// cell is.
		String page = "<table width=\"750\">\n<tr>\n<td><img src=\"/grafx/spacer.gif\"></td>\n</tr>\n<tr>\n"
				+ "<td>Name</td>\n<td><img src=\"/grafx/spacer.gif\"></td>\n</tr>\n</table>\n";
		write(dir, "web/jsp/home.jsp", page);
		write(dir, "web/jsp/pay/pay.jsp", page);
		write(dir, "web/jsp/pay/logo.txt", "logo");
		// The first run starts with stale content in out, and logo.txt changes afterwards, so the
		// second run must copy the tree again and replace files that are already there.
		write(dir, "out/old.txt", "old");
		JobRunner.run(dir, AccessibilityResourceConverter.class, "web/jsp", "out");
		write(dir, "web/jsp/pay/logo.txt", "new logo");

		JobRunner r = JobRunner.run(dir, AccessibilityResourceConverter.class, "web/jsp", "out");

		assertEquals(r.output, 0, r.exitCode);
		// The run leaves no plain out folder. The output goes to a path that joins out,
		// Accessibility and the source path with backslashes, and the test uses that path as
		// written.
		assertFalse(new File(dir, "out").exists());
		File target = new File(dir, "out\\Accessibility\\web/jsp");
		// The expected lines are joined with the platform line separator, so rewritten pages end
		// their lines with it even though the input uses \n.
		String expected = String.join(System.lineSeparator(), "<table class=\"width100\">",
				"<!-- REMOVE_SKIP_IMAGE_START <tr>", "<td><img src=\"/grafx/spacer.gif\"></td>",
				"</tr> REMOVE_SKIP_IMAGE_END -->", "<tr>", "<td>Name</td>",
				"<!-- REMOVE_SKIP_IMAGE_START <td><img src=\"/grafx/spacer.gif\"></td> REMOVE_SKIP_IMAGE_END -->",
				"</tr>", "</table>", "");
		assertEquals(expected, read(new File(target, "home.jsp")));
		assertEquals(expected, read(new File(target, "pay/pay.jsp")));
		// Non-page files are copied as they are, with their newer content.
		assertEquals("new logo", read(new File(target, "pay/logo.txt")));
		String log = read(new File(dir, "out\\Accessibility\\web/jsp\\Accessibility_Summary.log"));
		// The summary log, written in the target root, names each processed page.
		assertTrue(log, log.contains("Page:home.jsp") && log.contains("Page:pay.jsp"));
	}

	@Test
	public void ordinaryPagesKeepTheirContent() throws Exception {
		File dir = tmp.getRoot();
		// Only width="750" is replaced. The header table, the select tag split over two lines, the
		// text row and the border attribute keep their content.
		String page = String.join(System.lineSeparator(), "<table>", "<tr>", "<th>Account</th>", "</tr>", "<tr>",
				"<td><select", "name=\"acct\"></select></td>", "</tr>", "</table>",
				"<table width=\"750\" border=\"0\">", "<tr><td>Text</td></tr>", "</table>", "");
		write(dir, "web/jsp/jspf/header.jsp", page);

		JobRunner r = JobRunner.run(dir, AccessibilityResourceConverter.class, "web/jsp", "out");

		assertEquals(r.output, 0, r.exitCode);
		assertEquals(page.replace("width=\"750\"", "class=\"width100\""), read(new File(dir, "out\\Accessibility\\web/jsp/jspf/header.jsp")));
		String log = read(new File(dir, "out\\Accessibility\\web/jsp\\Accessibility_Summary.log"));
		assertTrue(log, log.contains("Page:header.jsp"));
	}

	@Test
	public void argumentChecksExitWithTheirCodes() throws Exception {
		File dir = tmp.getRoot();
		// Here a missing source folder gives code 2 together with the usage line, and a single
		// argument gives 1.
		JobRunner r = JobRunner.run(dir, AccessibilityResourceConverter.class, "missing", "out");
		assertEquals(2, r.exitCode);
		assertTrue(r.output.contains("Usage: AccessibilityResourceConverter sourceDir destDir"));
		assertEquals(1, JobRunner.run(dir, AccessibilityResourceConverter.class, "web").exitCode);
	}
}
