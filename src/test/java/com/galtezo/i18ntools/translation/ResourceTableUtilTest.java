/*
 * Unit tests for ResourceTableUtil. They cover its entry encoding, its parsing of ",,"-separated
 * resource lines, and the ordering of TableEntry keys, including the global case-insensitive
 * switch.
 */
package com.galtezo.i18ntools.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Comparator;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;

public class ResourceTableUtilTest
{
    /**
     * setCaseInsensitive changes a static setting on TableEntry, so it is reset after each test to
     * keep the other tests ordering by case.
     */
    @After
    public void resetCase()
    {
        TableEntry.setCaseInsensitive(false);
    }

    @Test
    public void encodeAndDecodeRoundTripNewlineReturnAndBackslash()
    {
        // The input holds a real newline, a real return, a backslash, and the two characters
        // backslash and n. Encoding doubles each backslash, so the literal backslash-n text
        // encodes to \\n and decodes back as text rather than as a newline.
        String text = "a\nb\rc\\d\\n";
        String encoded = ResourceTableUtil.encodeEntry(text);

        assertEquals("a\\nb\\rc\\\\d\\\\n", encoded);
        assertEquals(text, ResourceTableUtil.decodeEntry(encoded));
        // decodeEntry also accepts an escaped double quote and yields a plain one.
        assertEquals("Klicken Sie \"Senden\"", ResourceTableUtil.decodeEntry("Klicken Sie \\\"Senden\\\""));
    }

    @Test
    public void resourcePatternReadsLinesWithAndWithoutId() throws Exception
    {
        TreeMap entries = new TreeMap(ResourceTableUtil.RESOURCE_ENTRY_SORT);
        // A line holds key,,translation or key,,id,,translation. A key without an id leaves getId
        // null.
        ResourceTableUtil.readResourceFile(new StringReader("Save,,Speichern\nOk,,b1,,Gut\n"), entries);

        // Lookups use fresh TableEntry keys, so the TreeMap finds each entry through
        // RESOURCE_ENTRY_SORT by key and id.
        TableEntry save = (TableEntry) entries.get(new TableEntry("Save"));
        TableEntry ok = (TableEntry) entries.get(new TableEntry("Ok", "b1"));
        assertNull(save.getId());
        assertEquals("Speichern", save.getTranslated());
        assertEquals("b1", ok.getId());
        assertEquals("Gut", ok.getTranslated());
    }

    @Test
    public void entriesSortWithoutIdFirstAndByCaseUnlessCaseInsensitive()
    {
        Comparator sort = ResourceTableUtil.RESOURCE_ENTRY_SORT;
        // For the same key, the entry without an id sorts first, and ids compare among themselves.
        // For different keys, apple sorts before Banana, so case is ignored at first, and Save
        // before save only breaks the tie.
        assertTrue(sort.compare(new TableEntry("Save"), new TableEntry("Save", "b1")) < 0);
        assertTrue(sort.compare(new TableEntry("Save", "b1"), new TableEntry("Save", "b2")) < 0);
        assertTrue(sort.compare(new TableEntry("apple"), new TableEntry("Banana")) < 0);
        assertTrue(sort.compare(new TableEntry("Save"), new TableEntry("save")) < 0);

        TableEntry.setCaseInsensitive(true);
        // With case-insensitivity on, Save and save compare equal, so a TreeMap sorted this way
        // would keep only one of them.
        assertEquals(0, sort.compare(new TableEntry("Save"), new TableEntry("save")));
    }
}
