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

/** Asks for the groups of a domain (the server answers with a {@link GroupsMsg}). */
public class GetGroupsMsg extends ManagerMsg {

    private final String domainName;

    public static GetGroupsMsg createOutgoing(Session session, String domainName) {
        return new GetGroupsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public GetGroupsMsg(Session session, long id, String domainName) {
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
        ((GetGroupsMsg.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetGroupsMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 50;
        }

        public Class getMessageClass() {
            return GetGroupsMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            XmlObjectAssembler.store(((GetGroupsMsg) message).getDomainName(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            return new GetGroupsMsg(session, id, (String) XmlObjectAssembler.restore(input));
        }
    }
}
