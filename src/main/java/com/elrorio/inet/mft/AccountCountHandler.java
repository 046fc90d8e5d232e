package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccountCountHandler extends EventHandler {
    void countAccounts(DomainLimitReader event);
}
