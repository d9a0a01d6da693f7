/*
 * Runs NativeResourceConverter in a child JVM. It checks that files with the given extension are
 * written to the destination as escaped ASCII with the native part of the name dropped, and that
 * argument errors map to exit codes 1 and 2.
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

public class NativeResourceConverterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesEscapedCopiesWithoutTheNativeName() throws Exception
    {
        File dir = tmp.getRoot();
        write(dir, "src/sub/msg_de.native.properties", "k=Gr\u00fc\u00dfe \u20ac\n");
        write(dir, "src/readme.txt", "\u00e9");
        new File(dir, "out").mkdir();

        // The arguments are the source folder, the destination folder and the extension to
        // convert. readme.txt lacks that extension and is not copied.
        JobRunner r = JobRunner.run(dir, NativeResourceConverter.class, "src", "out", ".properties");

        assertEquals(r.output, 0, r.exitCode);
        assertEquals("k=Gr\\u00fc\\u00dfe \\u20ac\n", read(new File(dir, "out/sub/msg_de.properties")));
        assertFalse(new File(dir, "out/readme.txt").exists());

        // A file converted onto itself keeps all its lines.
        StringBuilder text = new StringBuilder();
        // Source and destination are both conf, so the output replaces its own input. The expected
        // text is the input with only ü and ß escaped, so all 600 lines must come back.
        for (int i = 1; i <= 600; i++)
        {
            text.append("key" + i + "=Gr\u00fc\u00dfe " + i + "\n");
        }
        write(dir, "conf/m.properties", text.toString());
        assertEquals(0, JobRunner.run(dir, NativeResourceConverter.class, "conf", "conf", ".properties").exitCode);
        assertEquals(text.toString().replace("\u00fc\u00df", "\\u00fc\\u00df"), read(new File(dir, "conf/m.properties")));
    }

    @Test
    public void argumentChecksExitWithTheirCodes() throws Exception
    {
        File dir = tmp.getRoot();
        // Two arguments instead of three give exit code 1 with the usage line, and a destination
        // folder that does not exist gives 2.
        JobRunner r = JobRunner.run(dir, NativeResourceConverter.class, ".", ".");
        assertEquals(1, r.exitCode);
        assertTrue(r.output.contains("Usage: NativeResourceConverter sourceDir destDir extension"));
        assertEquals(2, JobRunner.run(dir, NativeResourceConverter.class, ".", "missing", ".properties").exitCode);
    }
}
