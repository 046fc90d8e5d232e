package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.util.event.EventContext;

/** The parameters of the PGPEncryptFileAction action of a trigger. */
public final class PGPEncryptFileActionPanel extends ActionParametersPanel {

    public PGPEncryptFileActionPanel(EventContext context, boolean editable) {
        super(context, PGPEncryptFileAction.class, editable);
    }
}
