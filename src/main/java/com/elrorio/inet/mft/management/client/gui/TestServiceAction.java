package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

/** Tests the sign-in service a subsystem editor describes, with credentials the user types. */
public final class TestServiceAction extends ServiceStartAction {

    public TestServiceAction(EventContext context, ServicePanel form) {
        super(context, form);
    }
}
