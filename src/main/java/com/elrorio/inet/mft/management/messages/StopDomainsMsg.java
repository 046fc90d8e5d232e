package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StopDomainsMsg extends ManagerMsg {


    public static StopDomainsMsg createOutgoing(Session session) {
        return new StopDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public StopDomainsMsg(Session session, long id) {
        super(session, id);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return "" + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StopDomainsMsg.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StopDomainsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 113;
        }

        public Class getMessageClass() {
            return StopDomainsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            return new StopDomainsMsg(session, id);
        }
    }
}
