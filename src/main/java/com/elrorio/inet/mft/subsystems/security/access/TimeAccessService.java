/*
 * Blocks named requests that fall outside configured time windows. Once constructed, the service
 * attaches itself to NamedRequest events. Each request goes through isAccessAllowed, and a denied
 * one is thrown back as ElapsedEvent. The rule list is shared with setRules and guarded by locking
 * on the list itself. A disabled service, or one with no rules, lets every request through.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.ContextRequestHandler;
import com.elrorio.inet.ElapsedEvent;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeAccessService extends AbstractService2 implements ContextRequestHandler {

    /**
     * The list is final so its monitor never changes. setRules and isAccessAllowed both lock on
     * it.
     */
    private final List<TimeAccessRule> rules;
    /**
     * Defaults to false, which lets every request through until enabled.
     */
    private boolean enabled;
    private static final String[] messages;

    /**
     * The logger is assigned before logServiceCreated reads it. Events are bound last, after the
     * rule list exists, so no request reaches a service without rules.
     */
    public TimeAccessService(EventContext context) {
        super(context);
        rules = new ArrayList<TimeAccessRule>();
        logger = Logger.getLogger(messages[1]);
        logServiceCreated();
        bindEvents();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns a copy, so callers cannot change the live rule list through it.
     */
    public List<TimeAccessRule> getRules() {
        return new ArrayList<TimeAccessRule>(rules);
    }

    /**
     * Clears and refills under the list lock, so a concurrent check sees either the old or the new
     * rules, never a partial set.
     */
    public void setRules(List<? extends TimeAccessRule> rules) {
        Object object = this.rules;
        synchronized (object) {
            this.rules.clear();
            this.rules.addAll(rules);
        }
    }

    /**
     * Denies by throwing ElapsedEvent. A normal return lets the request continue.
     */
    public void handle(NamedRequest event, EventContext context) throws Request.RequestException {
        if (!isAccessAllowed(event)) {
            throw new ElapsedEvent(event, messages[0]);
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        eventContext.attach(this, NamedRequest.class);
    }

    @Override
    protected void unbindEvents() {
        super.unbindEvents();
        eventContext.detach(this, NamedRequest.class);
    }

    /**
     * Returns true when disabled or when no rules are set. Otherwise one Date, taken before the
     * loop, goes to the rules in order, so they all judge the same instant. The first rule that
     * rejects it denies access.
     */
    protected boolean isAccessAllowed(NamedRequest event) {
        int i = TimeAccessRule.checkCounter;
        if (enabled) {
            synchronized (rules) {
                if (rules.isEmpty()) {
                    return true;
                }
                Date timestamp = new Date();
                for (TimeAccessRule rule : rules) {
                    if (!rule.accept(timestamp)) {
                        return false;
                    }
                    if (i != 0) {
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Logs the event context at INFO and the service state at CONFIG, each only when that level is
     * enabled.
     */
    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[3], eventContext));
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, String.format(messages[2], state));
        }
    }

    static {
        // Index 0 is the denial text, 1 the logger name, and 2 and 3 the CONFIG and INFO format
        // patterns used in logServiceCreated.
        String[] strings = new String[4];
        strings[0] = decrypt(toKeyChars(""));
        strings[1] = decrypt(toKeyChars(""));
        strings[2] = decrypt(toKeyChars(""));
        strings[3] = decrypt(toKeyChars(""));
        messages = strings;
    }

    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 8; break;
                case 1: mask = 31; break;
                case 2: mask = 123; break;
                case 3: mask = 53; break;
                default: mask = 123; break;
            }
            chars[i] ^= mask;
        }

        return new String(chars).intern();
    }
}
