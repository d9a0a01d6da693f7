/*
 * Runs DirectoryWalker over a small tree with the JSP extension filter, and records each file
 * handed to the processor together with the destination folder it is given.
 */
package com.galtezo.i18ntools.translation;

import static com.galtezo.i18ntools.JobRunner.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryWalkerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void handsOnlyMatchingFilesOnAndMakesNoEmptyFolders() throws Exception
    {
        File src = new File(tmp.getRoot(), "src");
        File dest = new File(tmp.getRoot(), "dest");
        write(src, "top.html", "");
        write(src, "a/x.jsp", "");
        write(src, "a/y.txt", "");
        write(src, "empty/z.jspx", "");
        final List seen = new ArrayList();
        // Only top.html and x.jsp reach the processor, so neither .txt nor .jspx falls within
        // ResourceTableUtil.ALLOWED_JSP_EXTENSIONS.
        DirectoryWalker walker = new DirectoryWalker(ResourceTableUtil.ALLOWED_JSP_EXTENSIONS, new IFileProcessor() {
            public void processFile(File file, File destDir) {
                seen.add(file.getName() + " -> " + destDir.getName());
            }
        }, true);

        walker.processDirectory(src, dest);

        Collections.sort(seen);
        // The destination for a/x.jsp is dest/a, mirroring the source path, while top.html gets
        // dest itself.
        assertEquals("[top.html -> dest, x.jsp -> a]", seen.toString());
        assertFalse(new File(dest, "empty").exists());
        // Three directories (src, a and empty) are counted even though no folder is made for
        // empty, and only the two matching files are counted.
        assertEquals(3, walker.getDirectoryCount());
        assertEquals(2, walker.getFileCount());
    }
}
