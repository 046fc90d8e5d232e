package com.elrorio.inet;

/**
 * The "none" MAC: no key, nothing appended to the packets.
 */
public class NoneMac implements CipherAlgorithm {
    public int getLimit() {
        return 0;
    }

    public CipherResult create(byte[] key) {
        return new CipherResult() {
            public int getLength() {
                return 0;
            }

            public byte[] compute(long sequence, byte[] packet, int offset, int length) {
                return new byte[0];
            }
        };
    }
}
