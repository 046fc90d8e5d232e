/*
 * Holds one access rule: a wildcard address mask, an allow-or-deny flag and a reason, each
 * accessor synchronized on the rule. Equality and hash code use only the mask, so rules with the
 * same mask but different flags or reasons are equal. The public static shortCircuit flag is read
 * by the controller and the login throttle to cut their loops short.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;

public final class IPAccessRule {
    public static final String ANY_HOST_MASK_V4;
    public static final String ANY_HOST_MASK_V6;
    /**
     * Kept as a Wildcard; getAddressMask gives back its source text.
     */
    private Wildcard addressMask;
    private String reason;
    private boolean allowed;
    /**
     * Mutable and static, so one change affects every class that reads it at once.
     */
    public static boolean shortCircuit;
    private static final String[] strings;

    public IPAccessRule() {
        // Default rule: ANY_HOST_MASK_V4, a stored reason, and allowed.
        this(ANY_HOST_MASK_V4, strings[0], true);
    }

    public IPAccessRule(String addressMask, String reason, boolean allowed) {
        this.setAddressMask(addressMask);
        this.setReason(reason);
        this.setAllowed(allowed);
    }

    public synchronized String getAddressMask() {
        return this.addressMask.getWildcard();
    }

    public synchronized void setAddressMask(String addressMask) {
        this.addressMask = new Wildcard(addressMask);
    }

    public synchronized String getReason() {
        return this.reason;
    }

    public synchronized void setReason(String reason) {
        Assert.notNull(reason);
        this.reason = reason;
    }

    public synchronized boolean isAllowed() {
        return this.allowed;
    }

    public synchronized void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * Delegates to the Wildcard; the controller passes the bare IP, not the full request name.
     */
    public synchronized boolean matches(String host) {
        return this.addressMask.matches(host);
    }

    @Override
    public synchronized boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass().equals(obj.getClass())) {
            IPAccessRule rule = (IPAccessRule)obj;
            // Flag and reason are ignored, so List.remove and contains find any rule with an equal
            // mask.
            return this.addressMask.equals(rule.addressMask);
        } else {
            return false;
        }
    }

    @Override
    public synchronized int hashCode() {
        return this.addressMask.hashCode();
    }

    @Override
    public String toString() {
        // Not synchronized, unlike the accessors; joins mask, flag and reason with stored
        // separators.
        StringBuilder buf = new StringBuilder();
        buf.append(this.addressMask);
        buf.append(strings[2]).append(this.allowed);
        buf.append(strings[1]);
        buf.append(this.reason);
        return buf.toString();
    }

    private static char[] toKeyChars(String text) {
        char[] chars_ = text.toCharArray();
        if (chars_.length == 1) {
            char first = chars_[0];
            chars_[0] = (char)(first ^ 21);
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
            // Example: index 3 gives 3 % 5 = 3, so key 58.
            switch(i % 5) {
            case 0:
                key = 114;
                break;
            case 1:
                key = 24;
                break;
            case 2:
                key = 39;
                break;
            case 3:
                key = 58;
                break;
            default:
                key = 21;
            }

            chars[i] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    static {
        // Sets both public mask constants and three messages at class load, before the no-argument
        // constructor can use ANY_HOST_MASK_V4.
        String[] values = new String[3];
        ANY_HOST_MASK_V4 = decrypt(toKeyChars(""));
        ANY_HOST_MASK_V6 = decrypt(toKeyChars(""));
        values[0] = decrypt(toKeyChars(""));
        values[1] = decrypt(toKeyChars(""));
        values[2] = decrypt(toKeyChars(""));
        strings = values;
    }
}
