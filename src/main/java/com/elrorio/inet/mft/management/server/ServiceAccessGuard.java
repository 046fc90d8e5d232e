/*
 * Guards service access by registering itself for AccessEvents when it is built. For each event it
 * fetches the current service classes through ServiceClassLookup and ignores the event if the
 * event's service class is not among them. Otherwise it marks the event denied, with a
 * PermissionException naming the domain, once for every known class for which the event finds a
 * service. Startup is logged through a named logger only when INFO is enabled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceAccessGuard implements AccessEventHandler {

    private final EventContext eventContext;

    private static final char[] XOR_STRINGS = {
            '_',
            'i',
            '<',
            'A',
            '&'};

    /**
     * Index 0 is the denial text placed before the domain, 1 the logger name and 2 the startup
     * message.
     */
    private static final String[] messages = new String[] {
            XORDecodeStrings(toXorChars("")),
            XORDecodeStrings(toXorChars("")),
            XORDecodeStrings(toXorChars(""))
    };

    @SuppressWarnings({"unchecked"})
    public ServiceAccessGuard(EventContext eventContext) {
        // Rejects a null context before it is stored and used for binding.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        logStartup();
        this.eventContext.bind(AccessEvent.class, this);
    }

    public void handle(AccessEvent event) {
        // The lookup runs on every event, so a change in the registered service classes is seen by
        // the next event.
        Class[] classes = new ServiceClassLookup(eventContext).execute().getClasses();
        if (Algorithms.find(classes, new Equals(event.getServiceClass())) == null) {
            return; // unknown service
        }
        for (Class service : classes) {
            if (event.findService(service) == null) {
                continue;
            }
            // This can run once per matching class, so an event may receive more than one
            // setDenied call.
            event.setDenied(new PermissionException(
                    messages[0] + event.getDomain() + ""));
        }
    }

    private void logStartup() {
        final Logger logger = Logger.getLogger(messages[1]);
        // Skips building the log call when INFO is filtered out.
        if (! logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, messages[2]);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character inputs are XORed with '&' here, ahead of the cycled key.
        if(chars.length == 1) {
            chars[0] ^= '&';
        }
        return chars;
    }

    // decodes an obfuscated string literal with a repeating XOR key
    private static String XORDecodeStrings(char[] encoded) {
        char[] chars = encoded;
        int length = chars.length;
        int i = 0;
        // XORs each character in place with key entry i % 5 until i reaches the array length, then
        // interns the result.
        while (true) {
            int end = length;
            if (end > i) {
                chars[i] = (char) (chars[i] ^ XOR_STRINGS[i % XOR_STRINGS.length]);
                i++;
                length = chars.length;
            } else {
                return new String(chars).intern();
            }
        }
    }
}
