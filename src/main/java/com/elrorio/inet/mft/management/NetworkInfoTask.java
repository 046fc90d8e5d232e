package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.event.EventContext;

/**
 * Reads the search settings of the server.
 */
public final class NetworkInfoTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetSearchingServiceConfigurationMsg.Assembler(), new SearchingServiceConfigurationMsg.Assembler()};
    private SearchingServiceConfiguration searchingConfiguration;

    public NetworkInfoTask(EventContext context) {
        super(context);
    }

    public SearchingServiceConfiguration getSearchingConfiguration() {
        return searchingConfiguration;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        SearchingServiceConfigurationMsg answer = (SearchingServiceConfigurationMsg) sendAndReceive(GetSearchingServiceConfigurationMsg.createOutgoing(session), SearchingServiceConfigurationMsg.class);
        searchingConfiguration = answer.getConfiguration();
    }
}
