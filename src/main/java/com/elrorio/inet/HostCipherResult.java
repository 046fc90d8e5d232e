package com.elrorio.inet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A MAC of the SSH transport over a JCE MAC algorithm (e.g. an HMAC).
 */
public class HostCipherResult extends CipherResult {
    private final Mac mac;

    public HostCipherResult(String algorithm, String provider, byte[] key) {
        try {
            mac = provider == null || provider.length() == 0 ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider);
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (Exception e) {
            throw new IllegalStateException(algorithm, e);
        }
    }

    /** Over a MAC already keyed (the client's, from its {@link AlgorithmRegistry}). */
    public HostCipherResult(Mac mac) {
        this.mac = mac;
    }

    public int getLength() {
        return mac.getMacLength();
    }

    public synchronized byte[] compute(long sequence, byte[] packet, int offset, int length) {
        mac.update(new byte[] {(byte) (sequence >>> 24), (byte) (sequence >>> 16), (byte) (sequence >>> 8), (byte) sequence});
        mac.update(packet, offset, length);
        return mac.doFinal();
    }
}
