package com.galtezo.i18ntools.translation;

import java.io.File;

/**
 * Represents a processor that processes input files in some way.
 * <p>
 * Instances of this class are given to a {@link com.galtezo.i18ntools.translation.DirectoryWalker}
 * to perform operations on files.
 *
 */
public interface IFileProcessor
{

    /**
     * Processes the given {@code file}
     * @param file The file to process.
     * @param destDir The directory where the output file(s) will be placed
     * if an output to file is desired. The processor implementation decides
     * the resultant filename.
     * @throws Exception Thrown if there is problem processing the {@code file}
     */
    void processFile(File file, File destDir) throws Exception;

}
