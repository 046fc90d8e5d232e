package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.util.event.EventContext;

/** The parameters of the CheckEmailAction action of a trigger. */
public final class CheckEmailActionPanel extends ActionParametersPanel {

    public CheckEmailActionPanel(EventContext context, boolean editable) {
        super(context, CheckEmailAction.class, editable);
    }
}
