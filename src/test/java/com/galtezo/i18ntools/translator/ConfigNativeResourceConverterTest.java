/*
 * Runs ConfigNativeResourceConverter, which writes its results into each source folder itself even
 * though the second argument names another folder. It also checks the usage exit code.
 */
package com.galtezo.i18ntools.translator;

import static com.galtezo.i18ntools.JobRunner.read;
import static com.galtezo.i18ntools.JobRunner.write;
import static org.junit.Assert.assertEquals;

import com.galtezo.i18ntools.JobRunner;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigNativeResourceConverterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void convertsEachFolderIntoItselfAndKeepsAFileConvertedOntoItselfWhole() throws Exception
    {
        File dir = tmp.getRoot();
        // A .native.properties file becomes msg.properties beside the original, with ü escaped.
        write(dir, "conf/de/msg.native.properties", "k=\u00fc\n");
        StringBuilder text = new StringBuilder();
        StringBuilder expected = new StringBuilder();
        // Six hundred lines, converted onto their own file, check that the rewritten m.properties
        // keeps every line, with only ü and ß escaped.
        for (int i = 1; i <= 600; i++)
        {
            text.append("key" + i + "=Gr\u00fc\u00dfe " + i + "\n");
            expected.append("key" + i + "=Gr\\u00fc\\u00dfe " + i + "\n");
        }
        write(dir, "conf/en/m.properties", text.toString());

        JobRunner r = JobRunner.run(dir, ConfigNativeResourceConverter.class, "conf", "unused", ".properties");

        assertEquals(r.output, 0, r.exitCode);
        assertEquals("k=\\u00fc\n", read(new File(dir, "conf/de/msg.properties")));
        assertEquals(expected.toString(), read(new File(dir, "conf/en/m.properties")));
        // Without the extension argument the tool exits 1.
        assertEquals(1, JobRunner.run(dir, ConfigNativeResourceConverter.class, "conf", "unused").exitCode);
    }
}
