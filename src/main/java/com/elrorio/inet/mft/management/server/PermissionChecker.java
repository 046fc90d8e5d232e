/*
 * Binds itself to AccessEvent when constructed. It denies access when the event's service class is
 * a registered service type and the event already finds a service of any registered type. Each
 * check queries the current types through ServiceTypeQuery, so types registered after construction
 * are taken into account.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PermissionChecker implements AccessEventHandler {

    private final EventContext context;
    private static final String[] strings = new String[] {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };

    public PermissionChecker(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        logStartup();
        this.context.bind(AccessEvent.class, this);
    }


    public void handle(AccessEvent event) {
        Class[] classes = new ServiceTypeQuery(context).execute().getClasses();

        // Leaves events for unregistered service classes untouched; the null check treats a null
        // result from Algorithms.find as no element equal to the event's class.
        if(Algorithms.find(classes, new Equals(event.getServiceClass())) == null) return;

        // Every registered class with an existing service triggers setDenied, so one event may be
        // denied several times with the same domain text.
        for (Class clazz : classes) {
            if (event.findService(clazz) != null) {
                event.setDenied(new PermissionException(strings[0] + event.getDomain() + ""));
            }
        }
    }

    private void logStartup() {
        Logger logger = Logger.getLogger(strings[2]);
        if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, strings[1]);
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0]^0x29);

        return chars;
    }

    private static String decodeStrings(char[] strings) {
        for (int i = 0, j = strings.length; i < j; i++)
            strings[i]^=(char) (i%5 == 3 ? 0x06 : i%5 == 2 ? 0x33 : i%5 == 4 ? 0x29 : i%5 == 1 ? 0x0F : 0x4F);
        return new String(strings).intern();
    }
}
