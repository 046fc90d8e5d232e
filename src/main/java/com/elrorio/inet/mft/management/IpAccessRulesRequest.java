package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the IP access rules of a domain.
 */
public final class IpAccessRulesRequest extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetAccessRulesMsg.Assembler(), new AccessRulesMsg.Assembler()};
    private final String domainName;
    private IPAccessRule[] accessRules;

    public IpAccessRulesRequest(EventContext context, String domainName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public IPAccessRule[] getAccessRules() {
        return accessRules;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        AccessRulesMsg answer = (AccessRulesMsg) sendAndReceive(GetAccessRulesMsg.createOutgoing(session, domainName), AccessRulesMsg.class);
        accessRules = answer.getRules();
    }
}
