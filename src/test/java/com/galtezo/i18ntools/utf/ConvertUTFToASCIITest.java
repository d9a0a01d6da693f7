/*
 * Runs ConvertUTFToASCII on a UTF-16 little-endian file that starts with a byte order mark, and
 * checks the escaped ASCII output and the usage exit code.
 */
package com.galtezo.i18ntools.utf;

import static com.galtezo.i18ntools.JobRunner.read;
import static org.junit.Assert.assertEquals;

import com.galtezo.i18ntools.JobRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertUTFToASCIITest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheFileAsEscapedAscii() throws Exception
    {
        File dir = tmp.getRoot();
        // FF FE marks UTF-16LE, followed by h and é as two-byte little-endian units. The mark
        // itself does not appear in the output.
        Files.write(new File(dir, "in.txt").toPath(), new byte[] {(byte) 0xFF, (byte) 0xFE, 'h', 0, (byte) 0xE9, 0});

        JobRunner r = JobRunner.run(dir, ConvertUTFToASCII.class, "in.txt", "out.txt");

        assertEquals(r.output, 0, r.exitCode);
        assertEquals("h\\u00e9", read(new File(dir, "out.txt")));
        // Leaving out the output argument exits 1.
        assertEquals(1, JobRunner.run(dir, ConvertUTFToASCII.class, "in.txt").exitCode);
    }
}
