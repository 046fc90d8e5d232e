package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;

/** Drops the changes to the texts of the document viewer. */
final class ClearAction extends ContextAction {

    private final CertificateImportPanel panel;

    public ClearAction(EventContext context, CertificateImportPanel panel) {
        super(context, "", "");
        Assert.notNull(panel);
        this.panel = panel;
    }

    /** Drops the changes: shows the texts the panel was given again. */
    public void actionPerformed(ActionEvent event) {
        CertificateImportPanel.setItemsOf(panel, CertificateImportPanel.getItemsOf(panel));
    }
}
