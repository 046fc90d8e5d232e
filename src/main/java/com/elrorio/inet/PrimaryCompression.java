package com.elrorio.inet;

/**
 * The first compression an SSH client offers (see {@link AlgorithmRegistry}): none, the payload
 * goes as it is.
 */
public class PrimaryCompression extends AbstractCipher {
    // The compression's SSH name, hidden like the registry's.
    private static final String NAME = "";

    public PrimaryCompression() {
        super(NAME);
    }

    public byte[] transform(byte[] data) {
        return transformRange(data, 0, data.length);
    }

    public byte[] transformRange(byte[] data, int offset, int length) {
        ensureActive();
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }
}
