/*
 * Stores password policy settings and checks a candidate password against them. The nullable
 * Integer and Long settings start null and the boolean flags start false. Each assert method
 * returns without effect when its setting is off, so a new instance rejects nothing. Each
 * character-class check scans for one matching char and throws BadPasswordException with a message
 * from encodedStrings. The history check asks the account's password record and throws
 * PasswordRepeatedException. The checks are independent, so callers choose which to run and in
 * what order.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.PasswordPolicy;
import com.elrorio.inet.mft.security.PasswordRules;
import com.elrorio.inet.vfs.Account;

/**
 * A data holder, which holds password policy and rules.
 */
public class PasswordServiceDescriptor implements ServiceDescriptor, PasswordRules, PasswordPolicy {
    /**
     * Null turns the minimum length check off.
     */
    private Integer minPasswordLength;
    /**
     * Held for readers of the policy; none of the assert methods here reads it.
     */
    private Long maxPasswordAge;
    private Integer passwordExpirationNotificationDays;
    /**
     * Passed to the account's history lookup; null skips the repeat check entirely.
     */
    private Integer equalPasswordsHistoryLength;
    private boolean uppercaseRequired;
    private boolean lowercaseRequired;
    private boolean numericRequired;
    private boolean nonAlphaNumericRequired;
    private boolean nonCompliantPasswordLoginDenied;

    public Integer getMinPasswordLength() {
        return minPasswordLength;
    }

    public void setMinPasswordLength(Integer minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    public Long getMaxPasswordAge() {
        return maxPasswordAge;
    }

    public void setMaxPasswordAge(Long maxPasswordAge) {
        this.maxPasswordAge = maxPasswordAge;
    }

    public Integer getPasswordExpirationNotificationDays() {
        return passwordExpirationNotificationDays;
    }

    public void setPasswordExpirationNotificationDays(Integer passwordExpirationNotificationDays) {
        this.passwordExpirationNotificationDays = passwordExpirationNotificationDays;
    }

    public Integer getEqualPasswordsHistoryLength() {
        return equalPasswordsHistoryLength;
    }

    public void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength) {
        this.equalPasswordsHistoryLength = equalPasswordsHistoryLength;
    }

    public boolean isUppercaseRequired() {
        return uppercaseRequired;
    }

    public void setUppercaseRequired(boolean uppercaseRequired) {
        this.uppercaseRequired = uppercaseRequired;
    }

    public boolean isLowercaseRequired() {
        return lowercaseRequired;
    }

    public void setLowercaseRequired(boolean lowercaseRequired) {
        this.lowercaseRequired = lowercaseRequired;
    }

    public boolean isNumericRequired() {
        return numericRequired;
    }

    public void setNumericRequired(boolean numericRequired) {
        this.numericRequired = numericRequired;
    }

    public boolean isNonAlphaNumericRequired() {
        return nonAlphaNumericRequired;
    }

    public void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired) {
        this.nonAlphaNumericRequired = nonAlphaNumericRequired;
    }

    public boolean isNonCompliantPasswordLoginDenied() {
        return nonCompliantPasswordLoginDenied;
    }

    public void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied) {
        this.nonCompliantPasswordLoginDenied = nonCompliantPasswordLoginDenied;
    }

    @Override
    public String toString() {
        return encodedStrings[6];
    }

    /**
     * Expects a non-null array. With a minimum of 8, a 6-char password throws with 8 placed
     * between encodedStrings[4] and encodedStrings[5], while exactly 8 chars passes.
     */
    public void assertLengthValid(char[] password) throws BadPasswordException {
        if (minPasswordLength != null && password.length < minPasswordLength)
            throw new BadPasswordException(encodedStrings[4] + minPasswordLength
                + encodedStrings[5]);
    }

    public void assertUppercaseIncluded(char[] password) throws BadPasswordException {
        if (!uppercaseRequired)
            return;

        // Returns at the first uppercase char found, so with the flag on an empty password always
        // throws.
        for (int i = 0; i < password.length; i++)
            if (Character.isUpperCase(password[i]))
                return;

        throw new BadPasswordException(encodedStrings[2]);
    }

    public void assertLowercaseIncluded(char[] password) throws BadPasswordException {
        if (!lowercaseRequired)
            return;

        for (int i = 0; i < password.length; i++)
            if (Character.isLowerCase(password[i]))
                return;

        throw new BadPasswordException(encodedStrings[3]);
    }

    public void assertNumericIncluded(char[] password) throws BadPasswordException {
        if (!numericRequired)
            return;

        for (int i = 0; i < password.length; i++)
            if (Character.isDigit(password[i]))
                return;

        throw new BadPasswordException(encodedStrings[0]);
    }

    public void assertNonAlphaNumericIncluded(char[] password) throws BadPasswordException {
        if (!nonAlphaNumericRequired)
            return;

        // Any char that is neither a letter nor a digit counts, so a space or '!' satisfies the
        // rule.
        for (int i = 0; i < password.length; i++)
            if (!Character.isLetterOrDigit(password[i]))
                return;

        throw new BadPasswordException(encodedStrings[1]);
    }

    public void assertNotRepeated(char[] password, Account account)
        throws PasswordRepeatedException {
        // The null test short-circuits, so account is not touched when no history length is set.
        // Otherwise account.password().alreadyUsed receives the password and the history length
        // and decides.
        if (equalPasswordsHistoryLength != null &&
            account.password().alreadyUsed(password, equalPasswordsHistoryLength))
            throw new PasswordRepeatedException();
    }


    // scrambled
    private static final String[] encodedStrings = {
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars("")),
        decodeString(toKeyChars(""))
    };

    /**
     * Only a single-char input is altered, by XOR with a fixed char; other lengths return their
     * chars unchanged.
     */
    private static char[] toKeyChars(String s) {
        char[] keyChars = s.toCharArray();
        if (keyChars.length == 1)
            keyChars[0] ^= 'V';
        return keyChars;
    }

    private static String decodeString(char as[]) {
        for(int i = 0, len = as.length; i < len; i++) {
            // Walks the array XORing index i with key char i modulo the key length, then interns
            // the result so equal labels share one pooled String.
            as[i] ^= "qY\036yV"
                .charAt(i % "qY\036yV".length());
        }

        return (new String(as)).intern();
    }

    /**
     * Checked exception that carries the message chosen by whichever length or character-class
     * check failed.
     */
    public static class BadPasswordException extends Exception {
        public BadPasswordException(String message) {
            super(message);
        }
    }

    /**
     * Carries no message; the exception type alone marks a reused password.
     */
    public static class PasswordRepeatedException extends Exception {
        public PasswordRepeatedException() {
        }
    }
}
