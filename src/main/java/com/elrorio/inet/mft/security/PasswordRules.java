package com.elrorio.inet.mft.security;

/**
 * The rules a new password must follow: its minimum length and the kinds of characters it must
 * hold.
 */
public interface PasswordRules {

    Integer getMinPasswordLength();

    boolean isUppercaseRequired();

    boolean isLowercaseRequired();

    boolean isNumericRequired();

    boolean isNonAlphaNumericRequired();
}
