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
import com.elrorio.inet.vfs.AccountTemplate;

public class StoreAccountTemplateMsg extends ManagerMsg {

    private final String domainName;
    private final AccountTemplate template;

    public static StoreAccountTemplateMsg createOutgoing(Session session, String domainName, AccountTemplate template) {
        return new StoreAccountTemplateMsg(session, new GetIdRequest(session).fire().getId(), domainName, template);
    }

    public StoreAccountTemplateMsg(Session session, long id, String domainName, AccountTemplate template) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(template);
        this.template = template;
    }

    public String getDomainName() {
        return domainName;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return domainName + template;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StoreAccountTemplateMsg.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StoreAccountTemplateMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 44;
        }

        public Class getMessageClass() {
            return StoreAccountTemplateMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            StoreAccountTemplateMsg msg = (StoreAccountTemplateMsg) message;
            XmlObjectAssembler.store(msg.getDomainName(), output);
            XmlObjectAssembler.store(msg.getTemplate(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            String v0 = (String) XmlObjectAssembler.restore(input);
            AccountTemplate v1 = (AccountTemplate) XmlObjectAssembler.restore(input);
            return new StoreAccountTemplateMsg(session, id, v0, v1);
        }
    }
}
