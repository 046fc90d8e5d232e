package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the IP access rules of a domain.
 */
public final class UpdateIpAccessRulesOperation extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new SetAccessRulesMsg.Assembler()};
    private final String domainName;
    private final IPAccessRule[] rules;

    public UpdateIpAccessRulesOperation(EventContext context, String domainName, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rules);
        this.rules = rules;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetAccessRulesMsg.createOutgoing(session, domainName, rules));
    }
}
