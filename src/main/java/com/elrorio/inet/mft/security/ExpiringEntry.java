/*
 * Pairs a key with an absolute deadline and, once that deadline has passed, re-enables the account
 * named by the key through the event context. The deadline is fixed at construction from the
 * current clock, and isExpired checks it against the clock again. dispatch looks the account up,
 * enables it and persists it. Equality and hash code depend on the key alone, so hash-based
 * collections hold one entry per key.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.AccountPersistRequest;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

class ExpiringEntry {
    private final String key;
    private final long expiryTime;

    /**
     * The second argument is a duration, not a time: an entry created at clock 1000 with 500
     * stores 1500.
     */
    private ExpiringEntry(String key, long expiryTime) {
        this.key = key;
        this.expiryTime = System.currentTimeMillis() + expiryTime;
    }

    public boolean isExpired() {
        // Uses <=, so at clock 1500 the entry from the example above already counts as expired.
        return this.expiryTime <= System.currentTimeMillis();
    }

    /**
     * Any failure from the account lookup or the persist request propagates to the caller as an
     * Exception.
     */
    public void dispatch(EventContext eventContext) throws Exception {
        Account account = eventContext.post(new AccountRequest(this.key)).getAccount();
        account.setEnabled(true);
        (new AccountPersistRequest(eventContext, account)).execute();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ExpiringEntry that = (ExpiringEntry) o;
            return this.key.equals(that.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return strings[0] + this.key + '\'' + strings[1] + this.expiryTime;
    }

    /**
     * The marker argument is ignored; this constructor only gives package-level access to the
     * private one.
     */
    ExpiringEntry(String key, long expiryTime, AccessMarker marker) {
        this(key, expiryTime);
    }

    // Turns the encoded literal into chars for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Decodes an encoded string constant.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String strings[] = {decode(toChars("")), decode(toChars(""))};
}
