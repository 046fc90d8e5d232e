/*
 * Static helpers that turn option strings into the integer codes taken by TransferManager and
 * ConnectionSettings, plus a helper that routes debug output. Each setter compares the given
 * string with its public constants using equals on the constant, so a null or unmatched value
 * leaves the target unchanged. The constants are built at class load by passing char arrays
 * through decodeString, and the private constructor keeps the class from being instantiated.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionSettings;
import com.elrorio.TransferManager;

import java.io.PrintStream;

public class FtpSyncTools {

    /**
     * Option names that the setters below match against with equals.
     */
    public static final String SFTP_SSH = decodeString(prepareChars(""));
    public static final String SYNC_CHECKSUM = decodeString(prepareChars(""));
    public static final String FTP_REGULAR = decodeString(prepareChars(""));
    public static final String FTP_IMPLICIT = decodeString(prepareChars(""));
    public static final String SYNC_TIMESTAMP = decodeString(prepareChars(""));
    public static final String FTP_SSL = decodeString(prepareChars(""));
    public static final String ASCII = decodeString(prepareChars(""));
    public static final String BINARY = decodeString(prepareChars(""));
    public static final String AUTO = decodeString(prepareChars(""));
    public static final String SYNC_FILESIZE = decodeString(prepareChars(""));

    /**
     * Maps SYNC_FILESIZE to transfer type 1, SYNC_TIMESTAMP to 0 and SYNC_CHECKSUM to 2, tested in
     * that order.
     */
    public static void setSynchronizationMode(TransferManager transferManager, String mode) {
        int flowFlag = AbstractRemoteAction.flowFlag;
        if (SYNC_FILESIZE.equals(mode)) {
            transferManager.setTransferType(1);
            if (flowFlag == 0) {
                return;
            }
        }
        if (SYNC_TIMESTAMP.equals(mode)) {
            transferManager.setTransferType(0);
            if (flowFlag == 0) {
                return;
            }
        }
        if (SYNC_CHECKSUM.equals(mode)) {
            transferManager.setTransferType(2);
        }
    }

    /**
     * Maps ASCII to mode 1, AUTO to 0 and BINARY to 2 on the transfer manager, tested in that
     * order.
     */
    public static void setTransferMode(TransferManager transferManager, String mode) {
        int flowFlag = AbstractRemoteAction.flowFlag;
        if (ASCII.equals(mode)) {
            transferManager.setMode(1);
            if (flowFlag == 0) {
                return;
            }
        }
        if (AUTO.equals(mode)) {
            transferManager.setMode(0);
            if (flowFlag == 0) {
                return;
            }
        }
        if (BINARY.equals(mode)) {
            transferManager.setMode(2);
        }
    }

    /**
     * Maps FTP_REGULAR to type 0, SFTP_SSH to 3, FTP_SSL to 2 and FTP_IMPLICIT to 1, tested in
     * that order.
     */
    public static void setConnectionType(ConnectionSettings connectionSettings, String connectionType) {
        int flowFlag = AbstractRemoteAction.flowFlag;
        if (FTP_REGULAR.equals(connectionType)) {
            connectionSettings.setType(0);
            if (flowFlag == 0) {
                return;
            }
        }
        if (SFTP_SSH.equals(connectionType)) {
            connectionSettings.setType(3);
            if (flowFlag == 0) {
                return;
            }
        }
        if (FTP_SSL.equals(connectionType)) {
            connectionSettings.setType(2);
            if (flowFlag == 0) {
                return;
            }
        }
        if (FTP_IMPLICIT.equals(connectionType)) {
            connectionSettings.setType(1);
        }
    }

    /**
     * A null stream changes nothing, so debugging stays in whatever state the manager already had;
     * otherwise debugging is switched on and output goes to the given stream.
     */
    public static void setDebugStream(TransferManager transferManager, PrintStream debugStream) {
        if (debugStream != null) {
            transferManager.setDebugEnabled(true);
            transferManager.setOutput(debugStream);
        }
    }

    /**
     * Prevents instances; every member is static.
     */
    private FtpSyncTools() {
    }

    // Prepares an obfuscated string constant for decoding
    private static char[] prepareChars(String s) {
        // A one-character input is XORed with 'F'; others are returned unchanged in the fresh
        // array from toCharArray.
        char[] array = s.toCharArray();
        if (array.length == 1) array[0] = (char)( array[0] ^ 'F');
        return array;
    }

    /**
     * XORs each character in place with one of five key values chosen by index modulo 5 and
     * returns the interned String.
     */
    private static String decodeString(char[] c) {
        char[] array = c;
        for (int b = 0; b < array.length; b++) {
            array[b] ^= (char) switch (b % 5) {
                case 0 -> 3;
                case 1 -> 'v';
                case 2 -> 'T';
                case 3 -> 'l';
                default -> 'F';
            };
        }
        return new String(c).intern();
    }

}
