/*
 * Counts failed logins per username, disables accounts that reach the failure limit, and
 * re-enables them after a lockout period. UserLoginEvent feeds per-user FailureRecords; each
 * CurrentTimeEvent sweeps those records for limits and expiry, then dispatches pending unlocks
 * whose time is up. Both handlers guard the failure map and unlock set with this object's monitor.
 * Locking loads the account through an AccountRequest, disables and persists it, schedules an
 * unlock and fires AccountDisabledEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public final class LoginThrottle extends AbstractService2 implements UserLoginEvent.Handler, CurrentTimeEventHandler {
    private final int maxFailures;
    private final long failureWindow;
    private final long lockoutMillis;
    /**
     * Username to FailureRecord; raw types, so each read casts.
     */
    private final Map failures;
    /**
     * ExpiringEntry items for accounts awaiting re-enable; filled only when lockoutMillis is above
     * zero.
     */
    private final Set pendingUnlocks;
    private static final String[] strings;

    public LoginThrottle(Domain domain, int maxFailures, long failureWindow, long lockoutMillis) {
        super(domain);
        // Captured before setup, so the flag inverted at the end is relative to its value on
        // entry.
        boolean flag = IPAccessRule.shortCircuit;
        // Zero passes each check; each setting has its own stored message.
        Assert.greaterOrEqual(maxFailures, 0L, strings[1]);
        this.maxFailures = maxFailures;
        Assert.greaterOrEqual(failureWindow, 0L, strings[3]);
        this.failureWindow = failureWindow;
        Assert.greaterOrEqual(lockoutMillis, 0L, strings[4]);
        this.lockoutMillis = lockoutMillis;
        this.failures = new HashMap();
        this.pendingUnlocks = new HashSet();
        this.logger.log(Level.INFO, strings[2] + this.context);
        this.bindEvents();
        // flips the shared flag while the event mode is set
        if (AbstractEvent.mode != 0) {
            IPAccessRule.shortCircuit = !flag;
        }
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public int getMaxFailures() {
        return this.maxFailures;
    }

    public long getFailureWindow() {
        return this.failureWindow;
    }

    public long getLockoutMillis() {
        return this.lockoutMillis;
    }

    /**
     * A success clears the user's record and returns. A failure creates a record sized by
     * maxFailures and failureWindow if none exists, registers the failure, and locks at once when
     * the limit is reached. With shortCircuit set, a success also falls through to the failure
     * path.
     */
    public void handle(UserLoginEvent event) {
        String username = event.getUsername();
        synchronized(this) {
            if (event.isSuccess()) {
                this.failures.remove(username);
                if (!IPAccessRule.shortCircuit) {
                    return;
                }
            }

            FailureRecord failuresEntry = (FailureRecord)this.failures.get(username);
            if (failuresEntry == null) {
                failuresEntry = new FailureRecord(this.maxFailures, this.failureWindow);
                this.failures.put(username, failuresEntry);
            }

            failuresEntry.registerFailure();
            if (failuresEntry.isLimitReached()) {
                // lockAccount drops the user's record, so later failures start a new count.
                this.lockAccount(username);
            }
        }
    }

    /**
     * Failures are swept before unlocks, and both run under one lock, so login events cannot
     * interleave with the sweep.
     */
    public void handle(CurrentTimeEvent event) {
        synchronized(this) {
            this.checkFailures();
            this.processUnlocks();
        }
    }

    /**
     * With lockoutMillis 0 nothing was ever scheduled, so the scan is skipped. Unexpired entries
     * are passed over. An expired one is removed only after dispatch succeeds, so a failed
     * dispatch is tried again on the next tick. With shortCircuit set, at most one expired entry
     * is handled per call.
     */
    private void processUnlocks() {
        if (!(this.lockoutMillis == 0L)) {
            Iterator iterator = this.pendingUnlocks.iterator();

            while(iterator.hasNext()) {
                ExpiringEntry pending = (ExpiringEntry)iterator.next();
                if (!pending.isExpired()) {
                    continue;
                }

                try {
                    pending.dispatch(this.context);
                    iterator.remove();
                } catch (Exception exc) {
                    this.logger.log(Level.WARNING, strings[0], exc);
                }

                if (IPAccessRule.shortCircuit) {
                    return;
                }
            }

        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        this.context.bind(UserLoginEvent.class, this);
        this.context.bind(CurrentTimeEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        this.context.unbind(UserLoginEvent.class, this);
        this.context.unbind(CurrentTimeEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Records at the limit lead to lockAccount; records below it that have expired are dropped.
     */
    private void checkFailures() {
        Iterator iterator = this.failures.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry)iterator.next();
            FailureRecord failuresEntry = (FailureRecord)mapEntry.getValue();
            if (failuresEntry.isLimitReached()) {
                this.lockAccount((String)mapEntry.getKey());
                if (IPAccessRule.shortCircuit && failuresEntry.isExpired()) {
                    iterator.remove();
                }
            } else if (failuresEntry.isExpired()) {
                iterator.remove();
            }

            if (IPAccessRule.shortCircuit) {
                break;
            }
        }

    }

    /**
     * The record is removed first, so even a missing or already disabled account leaves none
     * behind; that case returns before any unlock or event. An exception from the lookup, persist
     * or event is logged as a warning with a message only and is not rethrown.
     */
    private void lockAccount(String username) {
        this.failures.remove(username);

        try {
            AccountRequest req = this.context.post(new AccountRequest(username));
            Account account = req.getAccount();
            if (account == null || !account.isEnabled()) {
                return;
            }

            // Changed in memory, then persisted, before the unlock is scheduled.
            account.setEnabled(false);
            (new AccountPersistRequest(this.context, account)).execute();
            this.scheduleUnlock(account);
            (new AccountDisabledEvent(this.context, account)).fire();
        } catch (Exception exc) {
            this.logger.log(Level.WARNING, strings[5] + this.context);
        }

    }

    private void scheduleUnlock(Account account) {
        // Keyed by login; with lockoutMillis 0 nothing is scheduled and the account stays
        // disabled.
        if (this.lockoutMillis > 0L) {
            this.pendingUnlocks.add(new ExpiringEntry(account.getLogin(), this.lockoutMillis, null));
        }
    }

    private static char[] toKeyChars(String text) {
        char[] chars_ = text.toCharArray();
        if (chars_.length == 1) {
            char first = chars_[0];
            chars_[0] = (char)(first ^ 87);
        }

        return chars_;
    }

    // XOR-decodes a string constant
    private static String decrypt(char[] chars_) {
        char[] chars = chars_;
        int length = chars_.length;

        for(int i = 0; i < length; ++i) {
            char c = chars[i];
            int key;
            // Example: index 4 gives 4 % 5 = 4, so key 87.
            switch(i % 5) {
            case 0:
                key = 57;
                break;
            case 1:
                key = 97;
                break;
            case 2:
                key = 5;
                break;
            case 3:
                key = 40;
                break;
            default:
                key = 87;
            }

            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        // Six messages, filled at class load.
        String[] values = new String[6];
        values[0] = decrypt(toKeyChars(""));
        values[1] = decrypt(toKeyChars(""));
        values[2] = decrypt(toKeyChars(""));
        values[3] = decrypt(toKeyChars(""));
        values[4] = decrypt(toKeyChars(""));
        values[5] = decrypt(toKeyChars(""));
        strings = values;
    }
}
