/*
 * Keeps per-session web transfer state as attributes on a Session: the TransferLimits object and
 * running counts of uploaded and downloaded files. All access goes through static helpers keyed by
 * private attribute-name constants, which xorToChars and xorDecode produce once during class
 * initialization. A counter that has never been stored reads as zero. Each fileUploaded or
 * fileDownloaded call reads the current count and writes it back incremented, so one increment is
 * two separate session operations.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.Session;
import com.elrorio.inet.TransferLimits;

/**
 * Parameters stored in the session.
 */
public class WebSessionParameters {
    /**
     * The attribute keys are computed during static initialization, so xorToChars and xorDecode
     * have run before any helper can be called.
     */
    private static final String TRANSFER_LIMITS = xorDecode(xorToChars(""));

    private static final String UPLOADED_FILES = xorDecode(xorToChars(""));

    private static final String DOWNLOADED_FILES = xorDecode(xorToChars(""));
    public static boolean enabled;

    public static TransferLimits getTransferLimits(Session session) {
        Object attribute = session.getAttribute(TRANSFER_LIMITS);
        // Returns null when no limits were stored, and throws ClassCastException if some other
        // type sits under this key.
        return (TransferLimits) attribute;
    }

    public static void setTransferLimits(TransferLimits limits, Session session) {
        session.setAttribute(TRANSFER_LIMITS, limits);
    }

    public static int getUploadedFiles(Session session) {
        Object attribute = session.getAttribute(UPLOADED_FILES);
        // A missing attribute counts as zero, so the first fileUploaded on a session stores 1.
        return attribute != null ? (Integer) attribute : 0;
    }

    public static void fileUploaded(Session session) {
        // Read-then-write: two concurrent calls on the same session can both read 4 and both store
        // 5.
        session.setAttribute(UPLOADED_FILES, getUploadedFiles(session) + 1);
    }

    public static int getDownloadedFiles(Session session) {
        Object attribute = session.getAttribute(DOWNLOADED_FILES);
        return attribute != null ? (Integer) attribute : 0;
    }

    public static void fileDownloaded(Session session) {
        session.setAttribute(DOWNLOADED_FILES, getDownloadedFiles(session) + 1);
    }

    /**
     * The private constructor leaves only the static helpers in use.
     */
    private WebSessionParameters() {
    }

    // Prepares an encoded string constant for decoding.
    private static char[] xorToChars(final String encrypted) {
        final char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 3);
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String xorDecode(final char[] encoded) {
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            char encodedChar = encoded[i];
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = 43;
                    break;

                case 1:
                    xorValue = 70;
                    break;

                case 2:
                    xorValue = 11;
                    break;

                case 3:
                    xorValue = 15;
                    break;

                default:
                    xorValue = 3;
                    break;

            }
            encoded[i] = (char) (encodedChar ^ xorValue);
        }

        return new String(encoded).intern();
    }
}
