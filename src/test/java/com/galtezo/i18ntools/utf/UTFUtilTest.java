/*
 * Checks that UTFUtil.getUTFReader picks the charset from a leading byte order mark and drops the
 * mark, and that streamToEscapedASCII escapes characters above ASCII.
 */
package com.galtezo.i18ntools.utf;

import static org.junit.Assert.assertEquals;

import com.galtezo.i18ntools.translation.ResourceTableUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class UTFUtilTest
{
    /**
     * Writes the given mark bytes followed by hé in the given charset and reads them back through
     * getUTFReader. The result equals hé only if the mark was recognized and skipped.
     */
    private static String readWithBom(int[] bom, String charset) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b : bom) {
            bytes.write(b);
        }
        bytes.write("h\u00e9".getBytes(charset));
        return ResourceTableUtil.readFile(UTFUtil.getUTFReader(new ByteArrayInputStream(bytes.toByteArray())))
            .toString();
    }

    @Test
    public void detectsTheEncodingFromTheByteOrderMark() throws Exception
    {
        assertEquals("h\u00e9", readWithBom(new int[] {0xEF, 0xBB, 0xBF}, "UTF-8"));
        assertEquals("h\u00e9", readWithBom(new int[] {0xFF, 0xFE}, "UTF-16LE"));
        assertEquals("h\u00e9", readWithBom(new int[] {0xFE, 0xFF}, "UTF-16BE"));
        assertEquals("h\u00e9", readWithBom(new int[] {0, 0, 0xFE, 0xFF}, "UTF-32BE"));
        // The UTF-32LE mark shares its first two bytes with the UTF-16LE mark, so the reader has
        // to tell them apart rather than decode a zero character.
        assertEquals("h\u00e9", readWithBom(new int[] {0xFF, 0xFE, 0, 0}, "UTF-32LE"));
        // With no mark, the reader falls back to UTF-8.
        assertEquals("h\u00e9", readWithBom(new int[0], "UTF-8"));
    }

    @Test
    public void escapesEveryCharacterAboveTilde() throws Exception
    {
        StringWriter out = new StringWriter();
        UTFUtil.streamToEscapedASCII(new StringReader("a~\u007f\u00e9\u20ac"), out);
        assertEquals("a~\\u007f\\u00e9\\u20ac", out.toString());
    }
}
