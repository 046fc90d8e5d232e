/*
 * Names a MAC algorithm and a key length, and creates keyed javax.crypto.Mac objects for them.
 * createMac uses the provider named by AlgorithmRegistry.nameOf(owner) when that returns a name,
 * and the default provider lookup otherwise. It then keys the MAC with the given bytes.
 */
package com.elrorio.inet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacSpec {
    public String algorithm;
    public int keyLength;
    final AlgorithmRegistry owner;

    public MacSpec(AlgorithmRegistry owner, String algorithm, int keyLength) {
        this.owner = owner;
        this.algorithm = algorithm;
        this.keyLength = keyLength;
    }

    public Mac createMac(byte[] key) throws CodecException {
        // One algorithm name is matched before any lookup and answered with an EmptyKeyMac, which
        // never receives the key.
        if (algorithm.equals(text)) {
            return new EmptyKeyMac();
        }
        // Any failure, from an unknown algorithm or provider to a rejected key, surfaces as a
        // CodecException that wraps the cause.
        try {
            Mac mac = AlgorithmRegistry.nameOf(owner) != null ? Mac.getInstance(algorithm, AlgorithmRegistry.nameOf(owner)) : Mac.getInstance(algorithm);
            initMac(mac, key);
            return mac;
        } catch (Exception e) {
            throw new CodecException(e);
        }
    }

    private void initMac(Mac mac, byte[] key) throws Exception {
        // The key spec is labelled with the MAC's own algorithm name. SecretKeySpec throws
        // IllegalArgumentException on a null or empty key, and createMac wraps that too.
        SecretKeySpec ks = new SecretKeySpec(key, mac.getAlgorithm());
        mac.init(ks);
    }

    private static final String text;

    static {
        String pid;
        pid = "";
        text = decodeString(toKeyChars(pid));
    }

    private static char[] toKeyChars(String pid) {
        final char[] chars = pid.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 80;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(final char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            s[i] ^= getCipherChar(i);
        }
        return new String(s).intern();
    }

    private static int getCipherChar(int index) {
        switch (index % 5) {
            case 0:
                return ',';
            case 1:
                return 'M';
            case 2:
                return '$';
            case 3:
                return '-';
            default:
                return 'P';
        }
    }
}
