/*
 * Holds security-service settings, an IP rule array plus optional timeouts and an attempt limit,
 * and validates each value in its setter through Assert. The full constructor routes every
 * argument through those setters, so construction and later updates obey the same rules. A null
 * numeric value is accepted and leaves that setting unset. The no-argument constructor leaves
 * every field null, including rules, which only setRules rejects.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class SecurityServiceConfiguration {

    private IPAccessRule[] rules;
    private Long authenticationTimeout;
    private Integer maxAuthenticationAttempts;
    private Long maxAuthenticationTimeout;
    private Long restoringTimeout;

    /**
     * Built once at class load by toCharKey and decode; the setters pass entries from here to
     * Assert.isTrue as failure messages.
     */
    private static final String[] messages = new String[] {
        decode(toCharKey("")),
        decode(toCharKey("")),
        decode(toCharKey("")),
    };

    /**
     * Arguments are checked in setter order, so a null rules array fails before any timeout is
     * looked at.
     */
    public SecurityServiceConfiguration(IPAccessRule[] rules, Long authenticationTimeout, Integer maxAuthenticationAttempts, Long maxAuthenticationTimeout, Long restoringTimeout) {
        setRules(rules);
        setAuthenticationTimeout(authenticationTimeout);
        setMaxAuthenticationAttempts(maxAuthenticationAttempts);
        setMaxAuthenticationTimeout(maxAuthenticationTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    public SecurityServiceConfiguration() {

    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        Assert.notNull(rules);
        this.rules = rules;
    }

    public Long getAuthenticationTimeout() {
        return authenticationTimeout;
    }

    public void setAuthenticationTimeout(Long authenticationTimeout) {
        // Null passes, zero or negative fails: 0 is rejected while 1 is accepted.
        Assert.isTrue(
            authenticationTimeout == null || authenticationTimeout > 0,
            messages[0]
        );
        this.authenticationTimeout = authenticationTimeout;
    }

    public Integer getMaxAuthenticationAttempts() {
        return maxAuthenticationAttempts;
    }

    public void setMaxAuthenticationAttempts(Integer maxAuthenticationAttempts) {
        // Same rule as the timeout: null or at least 1.
        Assert.isTrue(
            maxAuthenticationAttempts == null || maxAuthenticationAttempts > 0,
            messages[1]
        );
        this.maxAuthenticationAttempts = maxAuthenticationAttempts;
    }

    public Long getMaxAuthenticationTimeout() {
        return maxAuthenticationTimeout;
    }

    public void setMaxAuthenticationTimeout(Long maxAuthenticationTimeout) {
        Assert.isTrue(
            maxAuthenticationTimeout == null || maxAuthenticationTimeout > 0,
            messages[0]
        );
        this.maxAuthenticationTimeout = maxAuthenticationTimeout;
    }

    public Long getRestoringTimeout() {
        // Turns an unset value into 0, so this getter never returns null, unlike the other numeric
        // getters.
        return restoringTimeout != null ? restoringTimeout : new Long(0);
    }

    public void setRestoringTimeout(Long restoringTimeout) {
        // Unlike the other limits, zero is accepted here and only negatives fail.
        Assert.isTrue(
            restoringTimeout == null || restoringTimeout.intValue() >= 0,
            messages[2]
        );
        this.restoringTimeout = restoringTimeout;
    }

    /**
     * A one-character input is XORed with '#'; any other length passes through unchanged.
     */
    private static char[] toCharKey(String key) {
        char[] k = key.toCharArray();
        if (k.length == 1) {
            k[0] ^= '#';
        }
        return k;
    }

    /**
     * XORs each char in place with a value chosen by its index mod 5, then interns the result; the
     * caller's array is overwritten.
     */
    private static String decode(char[] cryptic) {
        for (int i = 0, len = cryptic.length; i < len; i++) {
            int keyChar;
            switch (i % 5){
                case 0:
                    keyChar = 121;
                    break;
                case 1:
                    keyChar = 66;
                    break;
                case 2:
                    keyChar = 115;
                    break;
                case 3:
                    keyChar = 74;
                    break;
                default:
                    keyChar = 35;
            }
            cryptic[i] ^= keyChar;
        }
        return new String(cryptic).intern();
    }

}
