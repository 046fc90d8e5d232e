/*
 * Holds a working directory for report formatting, creating it on construction and letting callers
 * empty it between runs; toString wraps the directory path in a fixed prefix and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;

import java.io.File;

public class FormatterEnvironment {

    private static final String decodedText = decode(
            decodeChars(""));

    private final File workingDirectory;

    /**
     * A null directory is rejected by Assert before it is stored; mkdirs throws nothing when the
     * directory already exists, so two environments on one path can coexist.
     */
    public FormatterEnvironment(File workingDirectory) {
        Assert.notNull(workingDirectory);
        this.workingDirectory = workingDirectory;
        workingDirectory.mkdirs();
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }

    /**
     * Only the contents are removed; the same File stays the working directory afterwards.
     */
    public void clearWorkingDirectory() {
        FileTools.clearDirectory(workingDirectory);
    }

    @Override
    public String toString() {
        return decodedText + workingDirectory + '}';
    }

    /**
     * Only a one-character input gets this extra fixed XOR; any other length passes to decode
     * unchanged.
     */
    private static char[] decodeChars(String string)
    {
        char[] chars = string.toCharArray();
        if ((((chars.length == 1) ? 1 : 0) != 0)) chars[0] ^= 81;
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; ++i) chars[i] ^= ((i % 5) != 3) ? (((i % 5) != 1) ? (((i % 5) != 2) ? ((i % 5) == 0) ? 92 : 81 : 32) : 70) : 17;
        return new String(chars).intern();
    }
}
