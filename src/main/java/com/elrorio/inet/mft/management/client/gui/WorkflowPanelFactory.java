package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * A panel factory of the management window with nothing to offer: the workflow actions' editors are handed out by EventHandlerRegistry (and ActionParametersPanel), which the client creates and fills beside this one.
 */
public final class WorkflowPanelFactory {

    public WorkflowPanelFactory(EventContext context) {
        Assert.notNull(context);
    }
}
