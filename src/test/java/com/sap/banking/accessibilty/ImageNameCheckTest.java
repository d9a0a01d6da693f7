/*
 * Runs the Test class of this package in a child JVM and checks that it exits 0 and prints exactly
 * one line, Image=edit.
 */
package com.sap.banking.accessibilty;

import static org.junit.Assert.assertEquals;

import com.galtezo.i18ntools.JobRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageNameCheckTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void printsTheImageName() throws Exception {
		// The class is named in full because the JUnit Test annotation is imported under the same
		// short name.
		JobRunner r = JobRunner.run(tmp.getRoot(), com.sap.banking.accessibilty.Test.class);

		assertEquals(0, r.exitCode);
		assertEquals("Image=edit" + System.lineSeparator(), r.output);
	}
}
