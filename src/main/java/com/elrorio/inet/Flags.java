package com.elrorio.inet;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The zlib compression algorithm: one deflate stream per direction and connection, each packet ended
 * by a sync flush.
 */
public class Flags implements MacAlgorithm {
    /** A flag the obfuscator left, read in dead-branch checks. */
    public static boolean enabled;

    private static final int BUFFER_SIZE = 4096;

    public Compressor createLocal() {
        return new CompressingWriter(BUFFER_SIZE);
    }

    public Compressor createRemote() {
        final Inflater inflater = new Inflater();
        final byte[] buffer = new byte[BUFFER_SIZE];
        return (data, offset, length, out) -> {
            inflater.setInput(data, offset, length);
            try {
                int n;
                while ((n = inflater.inflate(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (DataFormatException e) {
                throw new IOException(e.getMessage(), e);
            }
        };
    }
}
