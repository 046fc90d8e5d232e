package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** Remembers the text field the focus came from in the account template dialog. */
final class ConfirmButtonFocusListener extends FocusAdapter {

    private final AccountTemplateDialog owner;

    ConfirmButtonFocusListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void focusGained(FocusEvent event) {
        AccountTemplateDialog.invokeUpdateFocusedElement(owner, event);
    }
}
