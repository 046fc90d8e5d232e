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
import com.elrorio.inet.vfs.Group;

/** Stores a group of a domain, new or changed. */
public class StoreGroupMsg extends ManagerMsg {

    private final String domainName;
    private final Group group;

    public static StoreGroupMsg createOutgoing(Session session, String domainName, Group group) {
        return new StoreGroupMsg(session, new GetIdRequest(session).fire().getId(), domainName, group);
    }

    public StoreGroupMsg(Session session, long id, String domainName, Group group) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(group);
        this.group = group;
    }

    public String getDomainName() {
        return domainName;
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return domainName + group;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StoreGroupMsg.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StoreGroupMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 52;
        }

        public Class getMessageClass() {
            return StoreGroupMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            StoreGroupMsg msg = (StoreGroupMsg) message;
            XmlObjectAssembler.store(msg.getDomainName(), output);
            XmlObjectAssembler.store(msg.getGroup(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            String domainName = (String) XmlObjectAssembler.restore(input);
            Group group = (Group) XmlObjectAssembler.restore(input);
            return new StoreGroupMsg(session, id, domainName, group);
        }
    }
}
