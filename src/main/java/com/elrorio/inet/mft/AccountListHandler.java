package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccountListHandler extends EventHandler {
    void loadAllAccounts(AccountLister lister);
}
