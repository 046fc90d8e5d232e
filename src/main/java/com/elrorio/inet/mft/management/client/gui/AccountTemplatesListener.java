package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/** A sign-in service editor of a subsystem that follows the account templates of its domain. */
public interface AccountTemplatesListener extends EventHandler {

    void handle(AccountTemplatesEvent event);
}
