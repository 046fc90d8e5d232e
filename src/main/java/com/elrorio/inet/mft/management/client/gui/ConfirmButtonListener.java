package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Confirms the account template dialog. */
final class ConfirmButtonListener implements ActionListener {

    private final AccountTemplateDialog owner;

    ConfirmButtonListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        AccountTemplateDialog.invokeConfirm(owner);
    }
}
