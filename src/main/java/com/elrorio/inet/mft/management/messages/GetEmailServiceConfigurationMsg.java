package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetEmailServiceConfigurationMsg extends ManagerMsg {


    public static GetEmailServiceConfigurationMsg createOutgoing(Session session) {
        return new GetEmailServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetEmailServiceConfigurationMsg(Session session, long id) {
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
        ((GetEmailServiceConfigurationMsg.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetEmailServiceConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 160;
        }

        public Class getMessageClass() {
            return GetEmailServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            return new GetEmailServiceConfigurationMsg(session, id);
        }
    }
}
