/*
 * Runs TableConsolidator over a tree of per-page tables. It checks that the tables are merged into
 * one master per type, split by the key's first letter into a-h, i-p and q-z, and that
 * translations already held for the locale and project are filled in. It also checks the map of
 * which page tables use each key, and the warnings for translations no longer used.
 */
package com.galtezo.i18ntools.translation;

import static com.galtezo.i18ntools.JobRunner.read;
import static com.galtezo.i18ntools.JobRunner.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtezo.i18ntools.JobRunner;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableConsolidatorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesRangedMastersAndMapsWithExistingTranslations() throws Exception
    {
        File dir = tmp.getRoot();
        write(dir, "tables/a/p.jsp.text.tbl", "Amount,,Amount\nPay,,id1,,Pay\n");
        write(dir, "tables/q.jsp.text.tbl", "Amount,,Amount\n");
        write(dir, "tables/a/p.jsp.buttons.tbl", "Send,,Send\n");
        // Files whose names start with an underscore are left out of the merge, so Zebra does not
        // reach the q-z master.
        write(dir, "tables/_old.text.tbl", "Zebra,,Zebra\n");
        // Translations are read from trans, then the locale from l.props, then the project. Amount
        // has Betrag there, and Gone matches no page key.
        write(dir, "trans/en_US/proj/_proj.text.a-h.tbl", "Amount,,Betrag\nGone,,Weg\n");
        write(dir, "l.props", "locale=en_US\n");

        JobRunner r = JobRunner.run(dir, TableConsolidator.class, "tables", "trans", "proj", "l.props");

        assertEquals(r.output, 0, r.exitCode);
        // Amount, found in two page tables, appears once and takes the existing translation.
        assertEquals("Amount,,Betrag\n", read(new File(dir, "tables/_proj.text.a-h.tbl")));
        String map = read(new File(dir, "tables/_proj.text.a-h.map"));
        // The map puts the key on one line and each page table that uses it on an indented line
        // below, which gives three lines for Amount.
        assertTrue(map, map.startsWith("Amount\n") && map.split("\n").length == 3
            && map.contains("\n    tables/a/p.jsp.text.tbl\n") && map.contains("\n    tables/q.jsp.text.tbl\n"));
        assertEquals("Pay,,id1,,Pay\n", read(new File(dir, "tables/_proj.text.i-p.tbl")));
        // A range file is written even when it is empty, both for the tables and for the maps.
        assertEquals("", read(new File(dir, "tables/_proj.text.q-z.tbl")));
        // Send starts with s, so it lands in q-z.
        assertEquals("Send,,Send\n", read(new File(dir, "tables/_proj.buttons.q-z.tbl")));
        assertEquals("", read(new File(dir, "tables/_proj.buttons.a-h.map")));
        // The double space in the message is checked exactly as printed.
        assertTrue(r.output, r.output.contains("Warning: translation  text key 'Gone' is no longer used."));
    }

    @Test
    public void argumentChecksExitWithTheirCodes() throws Exception
    {
        File dir = tmp.getRoot();
        // A missing fourth argument exits 1, a missing source folder exits 2, and a missing props
        // file exits 3.
        JobRunner r = JobRunner.run(dir, TableConsolidator.class, ".", "trans", "proj");
        assertEquals(1, r.exitCode);
        assertTrue(r.output.contains("Usage: TableConsolidator sourceDir translationDir project propsFile"));
        assertEquals(2, JobRunner.run(dir, TableConsolidator.class, "missing", "trans", "proj", "l.props").exitCode);
        assertEquals(3, JobRunner.run(dir, TableConsolidator.class, ".", "trans", "proj", "l.props").exitCode);
    }
}
