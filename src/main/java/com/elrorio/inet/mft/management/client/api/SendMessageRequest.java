package com.elrorio.inet.mft.management.client.api;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.ManagerRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Sends one management message that the server answers with an OK: the requests (stop or delete a domain, set its trigger service...) that no other request of the client sends. */
public final class SendMessageRequest extends ManagerRequest {

    private final ManagerMsgAssembler[] assemblers;
    private final Message message;

    public SendMessageRequest(EventContext context, ManagerMsgAssembler[] assemblers, Message message) {
        super(context);
        Assert.notNull(assemblers);
        this.assemblers = assemblers;
        Assert.notNull(message);
        this.message = message;
    }

    /** Sends the message and waits for the answer. */
    public void perform() throws Throwable {
        run();
        if (getError() != null) throw getError();
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(message.create(session));
    }

    /** Makes the message to send on the session. */
    public interface Message {

        ManagerMsg create(Session session);
    }
}
