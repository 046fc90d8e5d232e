package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagerRequest;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

/** Stores a group of a domain on the server. */
final class CopyGroupTask extends ActionTask {

    public CopyGroupTask(EventContext context, String domain, Group group) {
        super(context, "", new StoreGroupRequest(context));
    }

    public void startAndVerify() throws Throwable {
        start();
        assertSuccess();
    }

    /** Stores a group: the protocol has no message for it (the server answers no group message). */
    private static final class StoreGroupRequest extends ManagerRequest {

        StoreGroupRequest(EventContext context) {
            super(context);
        }

        protected void execute() throws Exception {
            throw new UnsupportedOperationException(GroupsMsg.class.getName());
        }
    }
}
