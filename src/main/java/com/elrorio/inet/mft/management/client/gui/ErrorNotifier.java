/*
 * Central handler for ErrorEvent on one event context: it binds itself in the constructor and
 * stays bound until destroy unbinds it. Each event is logged as a warning with its throwable. Its
 * message is then shown both as a status event and in a notification dialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.ErrorEvent.Handler;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorNotifier implements Destroyable, Handler {

    private static final String LOGGER_NAME = xorDecode(toXorChars(""));

    private static final String DEFAULT_MESSAGE_KEY = xorDecode(toXorChars(""));
    private static final String TITLE_KEY = xorDecode(toXorChars(""));

    private final EventContext context;
    private final Logger logger;

    public ErrorNotifier(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        logger = Logger.getLogger(LOGGER_NAME);

        this.context.bind(ErrorEvent.class, this);
    }

    public void handle(ErrorEvent event) {
        // The event must carry a non-null throwable, since getMessage is called on it without a
        // check.
        Throwable throwable = event.getError();

        logger.log(Level.WARNING, "", throwable);

        String message;

        // A throwable with no message, such as new Exception(), falls back to the default message
        // from the string resources.
        if (null != throwable.getMessage()) {
            message = throwable.getMessage();
        } else {
            message = new StringResource(context, DEFAULT_MESSAGE_KEY).toString();
        }

        new StatusEvent(context, message).fire();
        new Notification(context, TITLE_KEY, message).show();
    }

    public void destroy() {
        context.unbind(ErrorEvent.class, this);
    }

    private static char[] toXorChars(String str) {
        char[] clear = str.toCharArray();
        if (clear.length == 1) clear[0] ^= 35;
        return clear;
    }

    private static String xorDecode(char[] ciphered) {
        char[] plain = ciphered;
        for (int i = 0, plainLength = plain.length; i < plainLength; i++) {
            plain[i] ^= (char) (0 == i % 5 ? 43 : 1 == i % 5 ? 79 : 2 == i % 5 ? 65 : 3 == i % 5 ? 33 : 35);
        }
        return new String(plain).intern();
    }
}
