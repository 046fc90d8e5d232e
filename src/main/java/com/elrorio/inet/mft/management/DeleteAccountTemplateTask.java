package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Deletes an account template of a domain.
 */
public final class DeleteAccountTemplateTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new DeleteAccountTemplateMsg.Assembler()};
    private final String domainName;
    private final String templateName;

    public DeleteAccountTemplateTask(EventContext context, String domainName, String templateName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(DeleteAccountTemplateMsg.createOutgoing(session, domainName, templateName));
    }
}
