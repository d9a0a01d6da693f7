/*
 * Checks PropertyResourceConverter. Its main walks a source tree and reports each .jsp file by
 * absolute path, updateJspTags writes a page into the destination, and argument errors map to exit
 * codes.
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

public class PropertyResourceConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsEachJspPage() throws Exception {
		File dir = tmp.getRoot();
		File home = write(dir, "web/home.jsp", "");
		File pay = write(dir, "web/pay/pay.jsp", "");
		write(dir, "web/pay/logo.txt", "");

		// Only the .jsp files are reported, and logo.txt is not mentioned anywhere in the output.
		JobRunner r = JobRunner.run(dir, PropertyResourceConverter.class, "web", "out");

		assertEquals(r.output, 0, r.exitCode);
		assertTrue(r.output, r.output.contains(" Processing File ... " + home.getAbsolutePath()));
		assertTrue(r.output, r.output.contains(" Processing File ... " + pay.getAbsolutePath()));
		assertFalse(r.output, r.output.contains("logo.txt"));
	}

	@Test
	public void updateJspTagsCopiesThePageUnchanged() throws Exception {
		File dir = tmp.getRoot();
		String text = String.join(System.lineSeparator(), "<%@ include file=\"/inc/ui_top.jsp\" %>",
				"<table width=\"750\">", "</table>", "");
		File page = write(dir, "web/jsp/pay/list.jsp", text);
		// out/pay is created beforehand, so the call only has to write the file into it.
		new File(dir, "out/pay").mkdirs();

		// The call takes the page, its sub folder, null, the destination root as a string, zero,
		// and a properties file that does not exist. The page, with its include and table, is
		// written to out/pay unchanged.
		PropertyResourceConverter.updateJspTags(page, "pay", null, dir + "/out", 0, new File(dir, "s.properties"));

		assertEquals(text, read(new File(dir, "out/pay/list.jsp")));
	}

	@Test
	public void argumentChecksExitWithTheirCodes() throws Exception {
		File dir = tmp.getRoot();
		// A missing source folder gives 2, and a single argument gives 1.
		assertEquals(2, JobRunner.run(dir, PropertyResourceConverter.class, "missing", "out").exitCode);
		assertEquals(1, JobRunner.run(dir, PropertyResourceConverter.class, "web").exitCode);
	}
}
