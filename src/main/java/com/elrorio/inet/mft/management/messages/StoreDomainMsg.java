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
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

public class StoreDomainMsg extends ManagerMsg {

    private final DomainDescriptor descriptor;

    public static StoreDomainMsg createOutgoing(Session session, DomainDescriptor descriptor) {
        return new StoreDomainMsg(session, new GetIdRequest(session).fire().getId(), descriptor);
    }

    public StoreDomainMsg(Session session, long id, DomainDescriptor descriptor) {
        super(session, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public DomainDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return "" + descriptor;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StoreDomainMsg.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StoreDomainMsg message);
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 32;
        }

        public Class getMessageClass() {
            return StoreDomainMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            StoreDomainMsg msg = (StoreDomainMsg) message;
            XmlObjectAssembler.store(msg.getDescriptor(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            DomainDescriptor v0 = (DomainDescriptor) XmlObjectAssembler.restore(input);
            return new StoreDomainMsg(session, id, v0);
        }
    }
}
