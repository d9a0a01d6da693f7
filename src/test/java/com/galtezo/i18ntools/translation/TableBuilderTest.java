/*
 * Runs TableBuilder in a child JVM to check how it pulls translatable text out of JSP pages into
 * per-page tables. Marked L10N text, ids, button and image labels, and ffi:setL10NProperty values
 * go into .text.tbl or .buttons.tbl files, sorted by key and written as UTF-8. The tests also
 * check warnings for embedded JSP code and the exit codes for bad arguments.
 */
package com.galtezo.i18ntools.translation;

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

public class TableBuilderTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesSortedTextAndButtonTablesForEachPage() throws Exception
    {
        File dir = tmp.getRoot();
        // The page mixes every kind of source: comment markers with and without an id, submit and
        // reset inputs with their attributes in either order, a text input, an img alt, and
        // setL10NProperty tags whose l10nId comes before value, after it, or not at all.
        write(dir, "src/pay/page.jsp", "<html>\n<!--L10NStart-->Pay now<!--L10NEnd-->\n"
            + "<!--L10NStart id1-->Amount<!--L10NEnd-->\n"
            + "<input type=\"submit\" value=\"Send\" name=\"x\">\n<input value=\"Clear\" type=\"reset\">\n"
            + "<input type=\"text\" value=\"Typed\">\n<img src=\"a.gif\" alt=\"Logo\">\n"
            + "<ffi:setL10NProperty name=\"t\" l10nId=\"t1\" value=\"My Title\"/>\n"
            + "<ffi:setL10NProperty name=\"u\" value=\"Other\"/>\n"
            + "<ffi:setL10NProperty value=\"Late\" name=\"v\" l10nId=\"v1\"/>\n"
            + "<!--L10NStart-->Gr\u00fc\u00dfe<!--L10NEnd-->\n</html>\n");
        // notes.txt holds markers but does not have a page extension, so no table is made for it.
        write(dir, "src/notes.txt", "<!--L10NStart-->Skipped<!--L10NEnd-->");
        write(dir, "l.props", "locale=en_US\n");
        new File(dir, "out").mkdir();

        // Pages and tables are UTF-8 whatever the platform's charset.
        JobRunner r = JobRunner.runWith(dir, "-Dfile.encoding=US-ASCII", TableBuilder.class, "src", "out", "l.props");

        // The text table is sorted by key and holds key,,id,,text when an id is given and
        // key,,text otherwise. The text input's value Typed appears in neither table, and Grüße
        // comes through intact despite the US-ASCII default charset.
        assertEquals(r.output, 0, r.exitCode);
        assertEquals("Amount,,id1,,Amount\nGr\u00fc\u00dfe,,Gr\u00fc\u00dfe\nLate,,v1,,Late\nMy Title,,t1,,My Title\n"
            + "Other,,Other\nPay now,,Pay now\n",
            read(new File(dir, "out/pay/page.jsp.text.tbl")));
        // Submit and reset values and img alt text go into the buttons table and never into the
        // text table.
        assertEquals("Clear,,Clear\nLogo,,Logo\nSend,,Send\n", read(new File(dir, "out/pay/page.jsp.buttons.tbl")));
        assertFalse(new File(dir, "out/notes.txt.text.tbl").exists());
    }

    @Test
    public void walksOnlyTheNamedRootDirsAndSkipsEmptyAndParentPieces() throws Exception
    {
        File dir = tmp.getRoot();
        write(dir, "src/a/p.jsp", "<!--L10NStart-->A<!--L10NEnd-->");
        write(dir, "src/b/q.jsp", "<!--L10NStart-->B<!--L10NEnd-->");
        write(dir, "b/r.jsp", "<!--L10NStart-->R<!--L10NEnd-->");
        write(dir, "l.props", "");
        new File(dir, "out").mkdir();

        // The fourth argument lists root dirs separated by "::". The empty piece between the
        // colons and the ../b piece are both skipped, so only src/a is walked.
        JobRunner r = JobRunner.run(dir, TableBuilder.class, "src", "out", "l.props", "a::../b");

        assertEquals(r.output, 0, r.exitCode);
        assertEquals("A,,A\n", read(new File(dir, "out/a/p.jsp.text.tbl")));
        // src/b is outside the named roots, and b/r.jsp, which ../b would reach, gets no table.
        assertFalse(new File(dir, "out/b").exists());
        assertFalse(new File(dir, "b/r.jsp.text.tbl").exists());
    }

    @Test
    public void warnsWhenAnL10NTextHoldsAScriptletOrJspTag() throws Exception
    {
        File dir = tmp.getRoot();
        // Two of the three marked texts hold JSP code: one a scriptlet expression and one an ffi
        // tag. Plain must not warn.
        write(dir, "src/p.jsp", "<!--L10NStart-->Hi <%= name %><!--L10NEnd-->\n"
            + "<!--L10NStart-->Total <ffi:getProperty name=\"sum\"/><!--L10NEnd-->\n"
            + "<!--L10NStart-->Plain<!--L10NEnd-->\n");
        write(dir, "l.props", "");
        new File(dir, "out").mkdir();

        JobRunner r = JobRunner.run(dir, TableBuilder.class, "src", "out", "l.props");

        assertEquals(r.output, 0, r.exitCode);
        assertTrue(r.output, r.output.contains("Warning: Found <%= name %> in resource key in file src/p.jsp"));
        assertTrue(r.output, r.output.contains("Warning: Found <ffi:getProperty name=\"sum\"/> in resource key"));
        // Splitting on the warning text with limit -1 gives one more piece than there are matches,
        // so this checks for exactly two warnings.
        assertEquals(2, r.output.split("Warning:", -1).length - 1);
    }

    @Test
    public void argumentChecksExitWithTheirCodes() throws Exception
    {
        File dir = tmp.getRoot();
        new File(dir, "out").mkdir();

        // Fewer than three arguments exit 1 with the usage line, a missing source folder exits 2,
        // and a missing props file exits 3 (l.props is never written in this test).
        JobRunner r = JobRunner.run(dir, TableBuilder.class, "out", "out");
        assertEquals(1, r.exitCode);
        assertTrue(r.output.contains("Usage: TableBuilder sourceDir destDir propsFile [rootDirs]"));
        assertEquals(2, JobRunner.run(dir, TableBuilder.class, "missing", "out", "l.props").exitCode);
        assertEquals(3, JobRunner.run(dir, TableBuilder.class, "out", "out", "l.props").exitCode);
    }
}
