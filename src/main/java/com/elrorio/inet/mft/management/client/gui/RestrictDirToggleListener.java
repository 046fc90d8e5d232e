package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Fills in the restricted directory when administration is switched on in the account template dialog. */
final class RestrictDirToggleListener implements ItemListener {

    private final AccountTemplateDialog owner;

    RestrictDirToggleListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) AccountTemplateDialog.invokeAutoFillRestrictDir(owner);
    }
}
