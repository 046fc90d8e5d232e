/*
 * Denies access events that touch classes in the security catalog. The constructor logs a startup
 * line and binds the guard to AccessEvent on the event context. On each event it rebuilds the
 * protected-class list from SecurityClassCatalog; when the requested service class is in that
 * list, it denies the event for each catalogued class the event can find as a service. The static
 * continueChecks field of SecurityClassExclusionGuard, read once per event, limits that loop.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtectedClassGuard implements AccessEventHandler {

    private final EventContext eventContext;

    public ProtectedClassGuard(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        logStartup();
        this.eventContext.bind(AccessEvent.class, this);
    }

    public void handle(AccessEvent accessEvent) {
        // Read once per event; when nonzero, the loop below stops after the first catalogued
        // class.
        int continueChecks = SecurityClassExclusionGuard.continueChecks;
        // The catalog is queried afresh on every event; nothing is cached in the guard.
        Class<?>[] protectedClasses = new SecurityClassCatalog(eventContext).execute().getClasses();
        Class<?> target = accessEvent.getServiceClass();
        // Only when the requested class matches a catalog entry are the event's services
        // inspected.
        if (Algorithms.find(protectedClasses, new Equals(target)) != null) {
            for (Class<?> clazz : protectedClasses) {
                // E.g. with catalog {A, B} and target A, the event is denied if findService(A) or
                // findService(B) returns a service; the message carries the event's domain.
                if (accessEvent.findService(clazz) != null) {
                    accessEvent.setDenied(new PermissionException(encodedStrings[0] + accessEvent.getDomain() + ""));
                }
                if (continueChecks != 0) break;
            }
        }
    }

    private void logStartup() {
        Logger logger = Logger.getLogger(encodedStrings[1]);
        // Skips the log call when INFO is disabled for this logger.
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, encodedStrings[2]);
    }

    private static final String[] encodedStrings = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * A one-character input is XORed with 0x10; any other input is returned unchanged as chars.
     */
    private static char[] toXorChars(String s) {
        char xorChar = s.toCharArray().length == 1 ? (char) 0x10 : 0;
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= xorChar;
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String xorDecode(char[] source) {
        for (int i = 0, j = source.length; i < j; i++) {
            int mask;
            switch (i % 5) {
                case 0 : mask = 0x4D; break;
                case 1 : mask = 0x12; break;
                case 2 : mask = 0x69; break;
                case 3 : mask = 0x58; break;
                case 4 : mask = 0x10; break;
                default: mask = 0;
            }
            source[i] = (char) (source[i] ^ mask);
        }
        return new String(source).intern();
    }

}
