package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Cancels the account template dialog. */
final class CancelButtonListener implements ActionListener {

    private final AccountTemplateDialog owner;

    CancelButtonListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        AccountTemplateDialog.invokeCancel(owner);
    }
}
