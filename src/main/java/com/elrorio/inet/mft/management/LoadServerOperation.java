package com.elrorio.inet.mft.management;

import com.elrorio.util.event.EventContext;

/**
 * Connects the management client to the server (and signs in), where it is not connected yet.
 */
public final class LoadServerOperation extends ManagerRequest {

    public LoadServerOperation(EventContext context) {
        super(context);
    }

    protected void execute() throws Exception {
        getSession();
    }
}
