package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

/**
 * Reads the web settings of the server: the configuration, the default cipher suites, the texts of the login pages and the logo.
 */
public final class GetWebConfigurationRequest extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetWebConfigurationMsg.Assembler(), new WebConfigurationMsg.Assembler()};
    private WebConfiguration webConfiguration;
    private String[] serviceNames;
    private TaggedProperties[] taggedProperties;
    private byte[] certificateData;

    public GetWebConfigurationRequest(EventContext context) {
        super(context);
    }

    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public String[] getServiceNames() {
        return serviceNames;
    }

    public TaggedProperties[] getTaggedProperties() {
        return taggedProperties;
    }

    public byte[] getCertificateData() {
        return certificateData;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        WebConfigurationMsg answer = (WebConfigurationMsg) sendAndReceive(GetWebConfigurationMsg.createOutgoing(session), WebConfigurationMsg.class);
        webConfiguration = answer.getConfiguration();
        serviceNames = answer.getDefaultCiphers();
        taggedProperties = answer.getLoginResources();
        certificateData = answer.getLogo();
    }
}
