/*
 * Counts failed logins per client IP, blocks an IP once its record reaches the failure limit, and
 * schedules each block for later release. Login events update a map from normalized IP to
 * FailureRecord. Reaching the limit sends an IP block request, adds an expiring entry and fires an
 * IPBlockedEvent. Each current-time event first sweeps the failure records and then dispatches the
 * expiring entries that have run out. The map and the set are read and written only while holding
 * the instance lock.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeEventHandler;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class LoginFailureBlocker extends AbstractService2 implements UserLoginEvent.Handler, CurrentTimeEventHandler {
    private final int maxFailures;
    private final long failureWindow;
    private final long blockDuration;
    /**
     * Keys are IP strings from InetTools.getIP. Values are FailureRecord objects built with this
     * instance's limit and window.
     */
    private final Map failures;
    /**
     * Holds ExpiringIpBlock entries. It stays empty when blockDuration is zero, because
     * addExpiringEntry adds nothing then.
     */
    private final Set expiringEntries;

    public LoginFailureBlocker(EventContext eventContext, int maxFailures, long failureWindow, long blockDuration) {
        super(eventContext);
        Assert.greaterOrEqual(maxFailures, 0L, strings[0]);
        this.maxFailures = maxFailures;
        Assert.greaterOrEqual(failureWindow, 0L, strings[3]);
        this.failureWindow = failureWindow;
        Assert.greaterOrEqual(blockDuration, 0L, strings[1]);
        this.blockDuration = blockDuration;
        failures = new HashMap();
        expiringEntries = new HashSet();

        logger.log(Level.INFO, strings[2] + this.eventContext);
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public int getValue() {
        return maxFailures;
    }

    public long getFailureWindow() {
        return failureWindow;
    }

    public long getBlockDuration() {
        return blockDuration;
    }

    public void handle(UserLoginEvent e) {
        // The IP is normalized outside the lock, since this step touches no shared state.
        final String clientIp = InetTools.getIP(e.getClientIP());

        synchronized (this) {
            // A success clears the IP's record. Only when IPAccessRule.shortCircuit is set does it
            // fall through to the failure counting below.
            if (e.isSuccess()) {
                failures.remove(clientIp);
                if (!IPAccessRule.shortCircuit) {
                    return;
                }
            }

            FailureRecord failure = (FailureRecord) failures.get(clientIp);
            if (failure == null) {
                failure = new FailureRecord(this.maxFailures, this.failureWindow);
                failures.put(clientIp, failure);
            }

            // The record itself judges the limit and window. Once the limit is reached, block
            // removes the record, so the next failure starts a new one.
            failure.registerFailure();
            if (failure.isLimitReached()) {
                this.block(clientIp);
            }
        }
    }

    public void handle(CurrentTimeEvent e) {
        synchronized (this) {
            this.expireFailures();
            this.dispatchExpired();
        }
    }

    /**
     * A record at its limit is blocked here even without a new login. When
     * IPAccessRule.shortCircuit is set, the loop stops after the first record.
     */
    private void expireFailures() {
        Iterator i = failures.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            FailureRecord failure = (FailureRecord) entry.getValue();

            if (failure.isLimitReached()) {
                this.block((String) entry.getKey());
                if (!IPAccessRule.shortCircuit) {
                    continue;
                }
            }

            if (failure.isExpired()) {
                i.remove();
            }
            if (IPAccessRule.shortCircuit) {
                break;
            }
        }
    }

    /**
     * Entries are only added when blockDuration is positive, so a zero duration skips the sweep.
     */
    private void dispatchExpired() {
        if (this.blockDuration == 0) {
            return;
        }

        Iterator iterator = expiringEntries.iterator();
        while (iterator.hasNext()) {
            ExpiringIpBlock e = (ExpiringIpBlock) iterator.next();
            if (!e.isExpired()) {
                continue;
            }

            // An entry is removed only after dispatch succeeds. If dispatch throws, the warning is
            // logged and the entry stays for the next time event to retry.
            try {
                e.dispatch(eventContext);
                iterator.remove();
            } catch (Exception ex) {
                logger.log(Level.WARNING, strings[5], ex);
            }

            if (IPAccessRule.shortCircuit) {
                break;
            }
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();

        eventContext.bind(UserLoginEvent.class, this);
        eventContext.bind(CurrentTimeEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        eventContext.unbind(UserLoginEvent.class, this);
        eventContext.unbind(CurrentTimeEvent.class, this);

        super.unbindEvents();
    }

    /**
     * The record is dropped first, so the IP's count restarts whatever the outcome. If the block
     * request throws HandleException, the expiring entry and the blocked event are both skipped,
     * because control leaves the try block at that step.
     */
    private void block(String clientIp) {
        failures.remove(clientIp);

        try {
            (new IPBlockRequest(eventContext, clientIp, blockReason)).execute();
            this.addExpiringEntry(clientIp);
            (new IPBlockedEvent(eventContext, clientIp)).fire();
        } catch (HandleException ex) {
            logger.log(Level.WARNING, strings[4], ex);
        }
    }

    private void addExpiringEntry(String ip) {
        if (this.blockDuration > 0) {
            expiringEntries.add(new ExpiringIpBlock(ip, this.blockDuration, null));
        }
    }

    // Turns the encoded literal into chars for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        // Keys cycle by index mod 5; for example, index 9 uses the last key.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String strings[] = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
    private static final String blockReason = decode(toChars(""));
}
