package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.event.EventContext;

/** The parameters of the SendEmailAction action of a trigger. */
public final class SendEmailActionPanel extends ActionParametersPanel {

    public SendEmailActionPanel(EventContext context, boolean editable) {
        super(context, SendEmailAction.class, editable);
    }
}
