package com.elrorio.inet.mft.security;

/**
 * The lifetime of passwords: how long one may be used, when its user is warned, how many of
 * the last ones may not be used again, and whether a password off the rules may still sign in.
 */
public interface PasswordPolicy {

    Long getMaxPasswordAge();

    Integer getPasswordExpirationNotificationDays();

    Integer getEqualPasswordsHistoryLength();

    boolean isNonCompliantPasswordLoginDenied();
}
