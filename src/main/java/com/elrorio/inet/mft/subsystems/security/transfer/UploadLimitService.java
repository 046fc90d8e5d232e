package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.vfs.ActionDeniedException;
import com.elrorio.inet.vfs.UploadEvent;
import com.elrorio.inet.vfs.UploadEventHandler;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.Regex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UploadLimitService extends AbstractService2 implements UploadEventHandler {

    private static final String[] STRINGS = {decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))};

    private static final String LOG_FMT = STRINGS[2];
    private static final String MSG_UA_DENIED = STRINGS[0];
    private static final String MSG_SERVICE_CREATED = STRINGS[3];

    private final List<Regex> bannedList = new ArrayList<Regex>();
    private boolean enabled;

    public UploadLimitService(EventContext context) {
        super(context);
        logger = Logger.getLogger(STRINGS[1]);
        logServiceCreated();
        bindEvents();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<Regex> getExpressions() {
        return new ArrayList<Regex>(bannedList);
    }

    public void setExpressions(List<Regex> banned) throws CreationException {
        int n = UploadLimitServiceFactory.opCount;
        synchronized (this) {
            this.bannedList.clear();
            this.bannedList.addAll(banned);
        }
        if (AbstractEvent.counter != 0) {
            UploadLimitServiceFactory.opCount = n + 1;
        }
    }

    public void handle(UploadEvent event, EventContext eventContext) throws Request.RequestException {
        if (!isUploadAllowed(event)) {
            throw new ActionDeniedException(event, MSG_UA_DENIED);
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        eventContext.attach(this, UploadEvent.class);
    }

    @Override
    protected void unbindEvents() {
        eventContext.detach(this, UploadEvent.class);
        super.unbindEvents();
    }

    private boolean isUploadAllowed(UploadEvent event) {
        int n = UploadLimitServiceFactory.opCount;
        if (enabled && !bannedList.isEmpty()) {
            String url = event.getTarget().getPath();
            synchronized (bannedList) {
                for (Regex regex : bannedList) {
                    if (regex.matches(url)) {
                        return false;
                    }
                    if (n != 0) break;
                }
            }
        }
        return true;
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(MSG_SERVICE_CREATED, eventContext));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, String.format(LOG_FMT, this.state));
        }
    }

    private static char[] unmask(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (125 ^ chars[0]);
        }
        return chars;
    }

    private static String decode(char[] c) {
        int n = c.length;
        for (int i = 0; i < n; i++) {
            c[i] = (char) (c[i] ^ Arrays.asList('\u0049', '\u0040', '\u0057', '\u0002', '\u007D').get(i % 5));
        }
        return new String(c).intern();
    }

}
