package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.ManagerRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Sets the syslog service of a domain on the server (none where the descriptor is null). */
public class SetSyslogServiceTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = { new SetSyslogServiceMsg.Assembler() };

    private final String domainName;
    private final SyslogServiceDescriptor descriptor;

    public SetSyslogServiceTask(EventContext context, String domainName, SyslogServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.descriptor = descriptor;
    }

    /** Sends the descriptor and waits for the answer. */
    public void perform() throws Throwable {
        run();
        if (getError() != null) throw getError();
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetSyslogServiceMsg.createOutgoing(session, domainName, descriptor));
    }
}
