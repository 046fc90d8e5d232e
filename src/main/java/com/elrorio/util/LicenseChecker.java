/*
 * Decides whether a license key is acceptable and records the reasons for a rejection in a message
 * buffer that callers read through getMessages. isValid accepts one fixed nine-character key form
 * outright. Any other key is XOR-decoded with xorKey and split into four tokens: product, trial
 * marker, creation time and expiry time. The two times must parse as epoch milliseconds and be in
 * order, and a key with an empty trial marker must be unexpired and expire no more than 60 days
 * ahead. The message strings come from a static table that is built once at class load.
 */
package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * A class for checking a license.
 */
public class LicenseChecker {

    /**
     * Instance initializers run after static initialization, so the strings table is already
     * filled when this index is read.
     */
    private String licenseKey = LicenseChecker.strings[9];

    /**
     * Key that isValid passes to dc to decode licenseKey.
     */
    private char xorKey = 'j';

    private StringBuffer messages = new StringBuffer();

    /**
     * Ten entries, each made by passing a literal through decodeChars and then decodeString;
     * isValid and licenseKey index into it.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Checks the configured license key
     * @return true if license is valid, false if invalid or exception
     */
    public boolean isValid() {
        boolean validLicense = true;
        boolean expired = false;

        Date expires = null;
        Date created = null;
        String product = null;
        String trialKey = null;

        try {
            // keys of this fixed form are accepted without decoding
            if (licenseKey.length() == 9 && licenseKey.endsWith(strings[5])) {
                return true;
            }

            // XOR is its own inverse, so dc and ec undo each other when given the same key.
            String decryptedKey = dc(licenseKey, xorKey);
            StringTokenizer st = new StringTokenizer(decryptedKey, "");
            // Any token count other than four leaves product null, so later messages print it as
            // "null".
            if (st.countTokens() == 4) {
                product = st.nextToken();
                trialKey = st.nextToken();
                try {
                    // A NumberFormatException from either parse is caught just below and marks the
                    // key invalid.
                    created = new Date(Long.parseLong(st.nextToken()));
                    expires = new Date(Long.parseLong(st.nextToken()));

                    Date now = new Date();
                    if (expires.before(created)) {
                        validLicense = false;
                        messages.append(strings[7] + expires.toString() + strings[6]);
                    }
                    if (trialKey.equals("")) {
                        if (now.after(expires)) {
                            expired = true;
                        }
                        else if ((expires.getTime() - now.getTime()) > 60L * 86400000) {
                            validLicense = false;
                            messages.append(strings[4] + now.toString() + strings[2]);
                        }
                    }
                }
                catch (NumberFormatException nfe) {
                    validLicense = false;
                }
            }
            else {
                validLicense = false;
            }
        }
        catch (Exception e) {
            validLicense = false;
        }

        // Expiry is reported ahead of other failures; expires is non-null here because expired is
        // set only after both dates parse.
        if (expired) {
            messages.append(strings[0] + product + strings[1]);
            messages.append(expires.toString());
            messages.append(strings[3]);
            return false;
        }
        else if (!validLicense) {
            messages.append(strings[0] + product + strings[8]);
            return false;
        }

        return true;
    }

    /**
     * Encrypts the string
     * @param s - string which should be encrypted
     * @param xorKey - key for encryption
     * @return string representation of the encrypted string
     */
    public String ec(String s, char xorKey) {
        // Example: 'a' (0x61) ^ 'j' (0x6A) gives 0x0B, and XORing 0x0B with 'j' again restores
        // 'a'.
        char[] arr = s.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            arr[i] ^= xorKey;
        }
        return new String(arr);
    }

    /**
     * Decrypts the string
     * @param s - string which should be decrypted
     * @param xorKey - key for decryption
     * @return string representation of the decrypted string
     */
    public String dc(String s, char xorKey) {
        char[] arr = s.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            arr[i] ^= xorKey;
        }
        return new String(arr);
    }

    public String getMessages() {
        return messages.toString();
    }

    private static char[] decodeChars(String s) {
        final char[] c = s.toCharArray();

        // Only a one-character input is changed here; longer inputs pass through unchanged.
        if (c.length == 1) {
            c[0] ^= 0x5b;
        }

        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            // The key cycles every five characters, so index 0 and index 5 both use 0x0a.
            c[i] ^= (char) switch (i % 5) {
                case 0 -> 0xa;
                case 1 -> 0x38;
                case 2 -> 0x34;
                case 3 -> 0x6b;
                default -> 0x5b;
            };
        }

        return new String(c).intern();
    }

}
