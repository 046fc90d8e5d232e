/*
 * Fetches the document viewer configuration from the peer. It registers both message assemblers on
 * the session, sends a GetDocumentViewerConfigurationMsg and waits for a
 * DocumentViewerConfigurationMsg. The configuration from that reply is then available through
 * getConfiguration.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.ManagerRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

public class GetDocumentViewerConfigurationRequest extends ManagerRequest {

    /**
     * Null until execute has received a reply.
     */
    private DocumentViewerConfiguration configuration;

    public GetDocumentViewerConfigurationRequest(EventContext eventContext) {
        super(eventContext);
    }

    public DocumentViewerConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        boolean flag = SetDocumentViewerConfigurationMsg.guardFlag;
        // Cleared first, so a send or receive that throws leaves null instead of the previous
        // result.
        configuration = null;
        Session session = getSession();
        // Both assemblers are needed: type 205 to write the outgoing request and type 206 to
        // rebuild the reply.
        registerAssemblers(session, ASSEMBLERS);
        // The reply is requested as DocumentViewerConfigurationMsg.class, which is the type the
        // cast then expects.
        DocumentViewerConfigurationMsg incoming = (DocumentViewerConfigurationMsg)
                sendAndReceive(GetDocumentViewerConfigurationMsg.createOutgoing(session), DocumentViewerConfigurationMsg.class);
        configuration = incoming.getConfiguration();
        if (flag) {
            AbstractEvent.guardCounter++;
        }
    }

    private static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[]{
            new GetDocumentViewerConfigurationMsg.Assembler(),
            new DocumentViewerConfigurationMsg.Assembler()
    };
}
