package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores an account template of a domain, new or changed.
 */
public final class CreateAccountTemplateTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new StoreAccountTemplateMsg.Assembler()};
    private final String domainName;
    private final AccountTemplate template;

    public CreateAccountTemplateTask(EventContext context, String domainName, AccountTemplate template) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(template);
        this.template = template;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(StoreAccountTemplateMsg.createOutgoing(session, domainName, template));
    }
}
