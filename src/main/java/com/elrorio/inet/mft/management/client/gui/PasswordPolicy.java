package com.elrorio.inet.mft.management.client.gui;

/** A password that breaks the password policy of its domain. */
public final class PasswordPolicy extends KeyPairEntry {

    /** Tells the rules of the policy a password broke: its least length, and the kinds of characters it must hold. */
    public PasswordPolicy(Integer minLength, boolean uppercaseRequired, boolean lowercaseRequired, boolean numericRequired, boolean nonAlphaNumericRequired) {
        super(minLength != null ? String.valueOf(minLength) : null, minLength != null,
                uppercaseRequired || lowercaseRequired, numericRequired, nonAlphaNumericRequired);
    }
}
