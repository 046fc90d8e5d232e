package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetFailoverServiceConfigurationMsg extends ManagerMsg {


    public static GetFailoverServiceConfigurationMsg createOutgoing(Session session) {
        return new GetFailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetFailoverServiceConfigurationMsg(Session session, long id) {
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
        ((GetFailoverServiceConfigurationMsg.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetFailoverServiceConfigurationMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 170;
        }

        public Class getMessageClass() {
            return GetFailoverServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            return new GetFailoverServiceConfigurationMsg(session, id);
        }
    }
}
