package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccountProvisionHandler extends EventHandler {
    void getOrCreateAccount(AccountProvisionRequest event);
}
