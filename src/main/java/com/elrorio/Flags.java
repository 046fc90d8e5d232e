package com.elrorio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes passwords and identifiers (SHA-256); also holds the counters the
 * ciphers read in their dead-branch checks.
 */
public class Flags {

    public static int loopFlag = 0;
    public static int counter = 0;

    public byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
