package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Lets the user pick a variable to insert into the account template dialog. */
final class VariablesButtonListener implements ActionListener {

    private final AccountTemplateDialog owner;

    VariablesButtonListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        AccountTemplateDialog.invokeSelectVariable(owner);
    }
}
