package com.elrorio.inet;

/**
 * The compression algorithm that leaves payloads as they are.
 */
public class NoneCompression implements MacAlgorithm {
    private static final Compressor COPY = (data, offset, length, out) -> out.write(data, offset, length);

    public Compressor createLocal() {
        return COPY;
    }

    public Compressor createRemote() {
        return COPY;
    }
}
