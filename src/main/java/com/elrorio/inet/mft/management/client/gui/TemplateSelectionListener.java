package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Applies the account template chosen in the account editor. */
final class TemplateSelectionListener implements ItemListener {

    private final AccountEditor owner;

    TemplateSelectionListener(AccountEditor owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED && event.getItem() instanceof AccountTemplate) AccountEditor.applyTemplateTo(owner, (AccountTemplate) event.getItem());
    }
}
