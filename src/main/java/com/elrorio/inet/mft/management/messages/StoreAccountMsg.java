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
import com.elrorio.inet.vfs.Account;

public class StoreAccountMsg extends ManagerMsg {

    private final String domainName;
    private final Account account;

    public static StoreAccountMsg createOutgoing(Session session, String domainName, Account account) {
        return new StoreAccountMsg(session, new GetIdRequest(session).fire().getId(), domainName, account);
    }

    public StoreAccountMsg(Session session, long id, String domainName, Account account) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(account);
        this.account = account;
    }

    public String getDomainName() {
        return domainName;
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return domainName + account;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StoreAccountMsg.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StoreAccountMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 42;
        }

        public Class getMessageClass() {
            return StoreAccountMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            StoreAccountMsg msg = (StoreAccountMsg) message;
            XmlObjectAssembler.store(msg.getDomainName(), output);
            XmlObjectAssembler.store(msg.getAccount(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            String v0 = (String) XmlObjectAssembler.restore(input);
            Account v1 = (Account) XmlObjectAssembler.restore(input);
            return new StoreAccountMsg(session, id, v0, v1);
        }
    }
}
