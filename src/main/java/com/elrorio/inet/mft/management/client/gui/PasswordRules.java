package com.elrorio.inet.mft.management.client.gui;

/** A password that repeats one of the last passwords of the account. */
public final class PasswordRules extends AccountException {

    /** @param historyLength how many of the last passwords a new one must differ from */
    public PasswordRules(Integer historyLength) {
        super(historyLength != null ? historyLength.intValue() : 0);
    }
}
