package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDomainsMsg extends ManagerMsg {


    public static GetDomainsMsg createOutgoing(Session session) {
        return new GetDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetDomainsMsg(Session session, long id) {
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
        ((GetDomainsMsg.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetDomainsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 30;
        }

        public Class getMessageClass() {
            return GetDomainsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            return new GetDomainsMsg(session, id);
        }
    }
}
