package com.elrorio.inet.mft.management;

import com.elrorio.inet.InboundMessageEvent;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.ConnectRequest;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

/**
 * A request of the management client to the server: it takes the client's session (connecting
 * where there is none), sends its messages and reads the server's answers. {@link #run()} keeps
 * what failed for {@link #getError()}.
 */
public abstract class ManagerRequest extends AbstractTask {

    protected final EventContext context;
    private Throwable error;

    protected ManagerRequest(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /** @return what made the last run fail, or null where it succeeded */
    public Throwable getError() {
        return error;
    }

    /** @return whether the last run succeeded */
    public boolean isSuccessful() {
        return error == null;
    }

    @Override
    protected void onStart() {
        error = null;
    }

    @Override
    protected void onError(Throwable error) {
        this.error = error;
    }

    /** @return the client's session with the server */
    protected Session getSession() {
        return new ConnectRequest(context).raise().getSession();
    }

    /** Lets the session write and read the messages of the assemblers. */
    protected void registerAssemblers(Session session, ManagerMsgAssembler[] assemblers) {
        for (ManagerMsgAssembler assembler : assemblers) {
            session.setAttribute(new Integer(assembler.getMessageType()), assembler);
            session.setAttribute(assembler.getMessageClass(), assembler);
        }
    }

    /** Sends the message; the server must answer with an OK. */
    protected void send(ManagerMsg message) throws Exception {
        sendAndReceive(message, OkMsg.class);
    }

    /**
     * Sends the message and reads the server's answer.
     *
     * @param answerType the class the answer must have
     * @throws Exception the server's error, or an answer of another class
     */
    protected ManagerMsg sendAndReceive(ManagerMsg message, Class<? extends ManagerMsg> answerType) throws Exception {
        Session session = message.getSession();
        PendingMessage answer;
        synchronized (session) {
            message.send();
            answer = new InboundMessageEvent(session).read().getMessage();
        }
        if (answer instanceof ErrorMsg) {
            throw new Exception(((ErrorMsg) answer).getMessage());
        }
        if (!answerType.isInstance(answer)) {
            throw new IOException(String.valueOf(answer));
        }
        return (ManagerMsg) answer;
    }
}
