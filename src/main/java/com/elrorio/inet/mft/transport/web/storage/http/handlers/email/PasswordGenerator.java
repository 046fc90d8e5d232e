package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import java.security.SecureRandom;

/**
 * Generates the random passwords that protect files sent by email links.
 */
public class PasswordGenerator {
    private static final char[] ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    private final SecureRandom random = new SecureRandom();

    public char[] generateAlphaNumeric(int length) {
        char[] password = new char[length];
        for (int i = 0; i < length; i++) {
            password[i] = ALPHANUMERIC[random.nextInt(ALPHANUMERIC.length)];
        }
        return password;
    }
}
