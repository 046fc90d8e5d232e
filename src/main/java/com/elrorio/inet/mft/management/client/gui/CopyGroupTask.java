package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.api.SendMessageRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

/** Stores a group of a domain on the server. */
final class CopyGroupTask extends ActionTask {

    public CopyGroupTask(EventContext context, final String domain, final Group group) {
        super(context, "", new SendMessageRequest(context, new ManagerMsgAssembler[] {new StoreGroupMsg.Assembler()},
                session -> StoreGroupMsg.createOutgoing(session, domain, group)));
    }

    public void startAndVerify() throws Throwable {
        start();
        assertSuccess();
    }
}
