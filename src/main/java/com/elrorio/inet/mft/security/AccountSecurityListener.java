package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the accounts locked by the sign-in throttle.
 */
public interface AccountSecurityListener extends EventHandler {
    void handle(AccountDisabledEvent event);
}
