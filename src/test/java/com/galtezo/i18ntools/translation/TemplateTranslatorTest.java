/*
 * Runs TemplateTranslator to write translated copies of JSP pages. Each marked text, button value,
 * image alt and setL10NProperty value is replaced by the translation found in the project's master
 * tables for the locale, matched by key and id. Other tests cover root dir selection, a missing
 * translation folder and the argument exit codes.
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

public class TemplateTranslatorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void replacesEveryTranslatableTextAndWarnsOncePerMissingEntry() throws Exception
    {
        File dir = tmp.getRoot();
        // Title appears twice with the same l10nId t1, with its attributes in both orders. Missing
        // appears twice on one line and has no table entry.
        write(dir, "src/pay/page.jsp", "<p><!--L10NStart-->Amount<!--L10NEnd--></p>\n"
            + "<!--L10NStart id1-->Pay<!--L10NEnd-->\n"
            + "<input type=\"submit\" value=\"Send\" name=\"x\">\n<img src=\"a.gif\" alt=\"Logo\">\n"
            + "<ffi:setL10NProperty name=\"t\" l10nId=\"t1\" value=\"Title\"/>\n"
            + "<ffi:setL10NProperty name=\"u\" value=\"Title\" l10nId=\"t1\"/>\n"
            + "<!--L10NStart-->Missing<!--L10NEnd--> <!--L10NStart-->Missing<!--L10NEnd-->\n"
            + "<p>Caf\u00e9 <!--L10NStart-->Gr\u00fc\u00dfe<!--L10NEnd--></p>\n");
        // Translations are split between the a-h text master and the q-z buttons master, and the
        // escaped quotes around Betrag are decoded before insertion. Logo sits in the q-z file
        // although it starts with l, and it is still found.
        write(dir, "trans/en_US/proj/_proj.text.a-h.tbl", "Amount,,\\\"Betrag\\\"\nPay,,id1,,Zahlen\nTitle,,t1,,Titel\n"
            + "Gr\u00fc\u00dfe,,Hallo\n");
        write(dir, "trans/en_US/proj/_proj.buttons.q-z.tbl", "Send,,Senden\nLogo,,Bild\n");
        write(dir, "l.props", "locale=en_US\n");
        new File(dir, "out").mkdir();

        // Pages are read as UTF-8 whatever the platform's charset.
        JobRunner r = JobRunner.runWith(dir, "-Dfile.encoding=US-ASCII", TemplateTranslator.class, "src", "out",
            "trans", "proj", "l.props");

        assertEquals(r.output, 0, r.exitCode);
        // Markers are removed along with their wrapping, ffi:setL10NProperty becomes
        // ffi:setProperty without its l10nId, and the untranslated Missing is left as plain text.
        // Café, outside any marker, passes through unchanged, so the page is read as UTF-8.
        assertEquals("<p>\"Betrag\"</p>\nZahlen\n<input type=\"submit\" value=\"Senden\" name=\"x\">\n"
            + "<img src=\"a.gif\" alt=\"Bild\">\n<ffi:setProperty name=\"t\" value=\"Titel\"/>\n"
            + "<ffi:setProperty name=\"u\" value=\"Titel\"/>\nMissing Missing\n<p>Caf\u00e9 Hallo</p>\n",
            read(new File(dir, "out/pay/page.jsp")));
        // A limit -1 split that yields two pieces means the warning is printed once, even though
        // Missing occurs twice.
        assertEquals(2, r.output.split("Warning: no text resource entry found for Missing", -1).length);
    }

    @Test
    public void walksOnlyTheNamedRootDirsAndSkipsEmptyAndParentPieces() throws Exception
    {
        File dir = tmp.getRoot();
        write(dir, "src/a/p.jsp", "a");
        write(dir, "src/b/q.jsp", "b");
        write(dir, "b/r.jsp", "r");
        write(dir, "l.props", "");
        new File(dir, "out").mkdir();

        // With root dirs a::../b, only src/a is copied, because the empty and parent pieces are
        // skipped. Nothing under out/b is written and b/r.jsp is not touched. No translation
        // folder exists here, yet the run still exits 0.
        JobRunner r = JobRunner.run(dir, TemplateTranslator.class, "src", "out", "trans", "proj", "l.props",
            "a::../b");

        assertEquals(r.output, 0, r.exitCode);
        assertEquals("a", read(new File(dir, "out/a/p.jsp")));
        assertFalse(new File(dir, "out/b").exists());
        assertEquals("r", read(new File(dir, "b/r.jsp")));
    }

    @Test
    public void missingTranslationFolderOnlyWarnsAndKeepsTheText() throws Exception
    {
        File dir = tmp.getRoot();
        write(dir, "src/p.jsp", "<b><!--L10NStart-->Hello<!--L10NEnd--></b>");
        // Translations exist only for the project "other", so the folder for proj is absent.
        write(dir, "trans/en_US/other/_other.text.a-h.tbl", "Hello,,Hallo\n");
        write(dir, "l.props", "");
        new File(dir, "out").mkdir();

        JobRunner r = JobRunner.run(dir, TemplateTranslator.class, "src", "out", "trans", "proj", "l.props");

        assertEquals(r.output, 0, r.exitCode);
        // The tool warns and carries on, copying the page with its markers removed and its text
        // untranslated.
        assertTrue(r.output, r.output.contains("Warning: Translated resources could not be read because trans/en_US/proj"));
        assertEquals("<b>Hello</b>", read(new File(dir, "out/p.jsp")));
    }

    @Test
    public void argumentChecksExitWithTheirCodes() throws Exception
    {
        File dir = tmp.getRoot();
        // Fewer than five arguments exit 1, a missing destination folder exits 2, and a missing
        // props file exits 3.
        JobRunner r = JobRunner.run(dir, TemplateTranslator.class, ".", ".", "trans", "proj");
        assertEquals(1, r.exitCode);
        assertTrue(r.output.contains("Usage: TemplateTranslator sourceDir destDir transRoot project propsFile [rootDirs]"));
        assertEquals(2, JobRunner.run(dir, TemplateTranslator.class, ".", "missing", "trans", "proj", "l.props").exitCode);
        assertEquals(3, JobRunner.run(dir, TemplateTranslator.class, ".", ".", "trans", "proj", "l.props").exitCode);
    }
}
