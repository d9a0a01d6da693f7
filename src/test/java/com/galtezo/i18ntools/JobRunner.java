package com.galtezo.i18ntools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a tool's main in a child JVM on the test class path, since the mains call System.exit,
 * and holds its exit code and its standard output and error. Also reads and writes test files.
 */
public class JobRunner
{
    public final int exitCode;
    public final String output;

    private JobRunner(int exitCode, String output)
    {
        this.exitCode = exitCode;
        this.output = output;
    }

    public static JobRunner run(File workDir, Class mainClass, String... args) throws Exception
    {
        return runWith(workDir, null, mainClass, args);
    }

    /** As run, with one more option for the child JVM (such as its default charset) unless null. */
    public static JobRunner runWith(File workDir, String jvmOption, Class mainClass, String... args) throws Exception
    {
        List cmd = new ArrayList();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        if (jvmOption != null)
        {
            cmd.add(jvmOption);
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass.getName());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JobRunner(p.waitFor(), output);
    }

    public static File write(File dir, String path, String text) throws IOException
    {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    public static String read(File f) throws IOException
    {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
