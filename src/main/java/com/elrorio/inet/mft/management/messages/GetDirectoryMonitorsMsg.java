package com.elrorio.inet.mft.management.messages;

import java.io.OutputStream;
import java.io.InputStream;
import java.io.IOException;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.Assert;

public class GetDirectoryMonitorsMsg extends ManagerMsg {

    private final String domainName;

    public static GetDirectoryMonitorsMsg createOutgoing(Session session, String domainName) {
        return new GetDirectoryMonitorsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public GetDirectoryMonitorsMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return domainName;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetDirectoryMonitorsMsg.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetDirectoryMonitorsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 143;
        }

        public Class getMessageClass() {
            return GetDirectoryMonitorsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            GetDirectoryMonitorsMsg msg = (GetDirectoryMonitorsMsg) message;
            XmlObjectAssembler.store(msg.getDomainName(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            String v0 = (String) XmlObjectAssembler.restore(input);
            return new GetDirectoryMonitorsMsg(session, id, v0);
        }
    }
}
