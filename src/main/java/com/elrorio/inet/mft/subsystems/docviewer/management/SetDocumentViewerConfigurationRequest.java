/*
 * Sends a given DocumentViewerConfiguration to the peer as a SetDocumentViewerConfigurationMsg.
 * execute registers only the set assembler and calls send rather than sendAndReceive. It therefore
 * ends without waiting for any reply message, and getConfiguration returns the configuration that
 * was passed in.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.ManagerRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

public final class SetDocumentViewerConfigurationRequest extends ManagerRequest {

    private final DocumentViewerConfiguration configuration;

    public SetDocumentViewerConfigurationRequest(EventContext eventContext, DocumentViewerConfiguration configuration) {
        super(eventContext);
        // The configuration must not be null; it is later passed to the outgoing message, which
        // checks the same thing.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public DocumentViewerConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        boolean flag = SetDocumentViewerConfigurationMsg.guardFlag;
        Session session = getSession();
        // Only type 207 is registered, because no reply type is read here.
        registerAssemblers(session, ASSEMBLERS);
        SetDocumentViewerConfigurationMsg outgoing =
                SetDocumentViewerConfigurationMsg.createOutgoing(session, configuration);
        // One-way send; execute does not read any reply.
        send(outgoing);
        if (AbstractEvent.guardCounter != 0) {
            SetDocumentViewerConfigurationMsg.guardFlag = !flag;
        }
    }

    private static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
            new SetDocumentViewerConfigurationMsg.Assembler()
    };
}
