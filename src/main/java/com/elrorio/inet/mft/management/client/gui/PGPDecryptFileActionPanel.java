package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.util.event.EventContext;

/** The parameters of the PGPDecryptFileAction action of a trigger. */
public final class PGPDecryptFileActionPanel extends ActionParametersPanel {

    public PGPDecryptFileActionPanel(EventContext context, boolean editable) {
        super(context, PGPDecryptFileAction.class, editable);
    }
}
