package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closing the account template dialog cancels it. */
final class DialogCloseListener extends WindowAdapter {

    private final AccountTemplateDialog owner;

    DialogCloseListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent event) {
        AccountTemplateDialog.invokeDismissCancelled(owner);
    }
}
