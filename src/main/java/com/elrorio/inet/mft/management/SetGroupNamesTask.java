package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the JDBC drivers the server loads.
 */
public final class SetGroupNamesTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new SetDBDriversMsg.Assembler()};
    private final String[] drivers;

    public SetGroupNamesTask(EventContext context, String[] drivers) {
        super(context);
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SetDBDriversMsg.createOutgoing(session, drivers));
    }
}
