/*
 * Keeps the transfer-quota handler from being combined with the download-quota handler or
 * upload-quota rule. The constructor logs startup and binds the guard to AccessEvent. A request
 * for DownloadQuotaHandler or UploadQuotaRule is denied when the event already finds a
 * TransferQuotaHandler. A request for TransferQuotaHandler is denied when either of the other two
 * is found. The public static continueChecks, also read by ProtectedClassGuard, decides whether
 * handling goes on after the first branch denies.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.security.DownloadQuotaHandler;
import com.elrorio.inet.mft.security.TransferQuotaHandler;
import com.elrorio.inet.mft.security.UploadQuotaRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityClassExclusionGuard implements AccessEventHandler {

    private final EventContext eventContext;

    public SecurityClassExclusionGuard(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        logStartup();
        this.eventContext.bind(AccessEvent.class, this);
    }

    public void handle(AccessEvent accessEvent) {
        Class<?> target = accessEvent.getServiceClass();
        if (DownloadQuotaHandler.class.equals(target) ||
                UploadQuotaRule.class.equals(target)) {
            // Without a TransferQuotaHandler the method ends here; the second test could not match
            // anyway, since target is one of the other two classes.
            if (accessEvent.findService(TransferQuotaHandler.class) == null) return;
            accessEvent.setDenied(new PermissionException(encodedStrings[0] + accessEvent.getDomain() + ""));
            // With continueChecks at 0 the method ends after the denial; otherwise it falls to the
            // second test, which cannot match this target.
            if (continueChecks == 0) return;
        }
        if (TransferQuotaHandler.class.equals(target)) {
            // Both checks run, so when both services are present setDenied is called twice with
            // the same message.
            if (accessEvent.findService(UploadQuotaRule.class) != null) {
                accessEvent.setDenied(new PermissionException(encodedStrings[0] + accessEvent.getDomain() + ""));
            }
            if (accessEvent.findService(DownloadQuotaHandler.class) != null) {
                accessEvent.setDenied(new PermissionException(encodedStrings[0] + accessEvent.getDomain() + ""));
            }
        }
    }

    private void logStartup() {
        Logger logger = Logger.getLogger(encodedStrings[1]);
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, encodedStrings[2]);
    }

    private static final String[] encodedStrings = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        // A one-character input is XORed with 0x53; others are returned unchanged as chars.
        char xorChar = s.toCharArray().length == 1 ? (char) 0x53 : 0;
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= xorChar;
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String xorDecode(char[] source) {
        for (int i = 0, j = source.length; i < j; i++) {
            int mask;
            switch (i % 5) {
                case 0 : mask = 0x41; break;
                case 1 : mask = 0x01; break;
                case 2 : mask = 0x1D; break;
                case 3 : mask = 0x0E; break;
                case 4 : mask = 0x53; break;
                default: mask = 0;
            }
            source[i] = (char) (source[i] ^ mask);
        }
        return new String(source).intern();
    }

    /**
     * Shared, writable static, zero by default; ProtectedClassGuard reads it at the start of each
     * event.
     */
    public static int continueChecks;

}
