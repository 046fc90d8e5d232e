package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/** A panel that tells a line of information about itself and answers for the accounts it shows. */
public interface InfoProvider extends EventHandler {

    String getInfo();

    void onAccountsEvent(AccountLoader event);
}
