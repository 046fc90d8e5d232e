package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.util.event.EventContext;

/**
 * Reads the JDBC drivers the server loads.
 */
public final class WebConfigTask extends ManagerRequest {

    private static final ManagerMsgAssembler[] assemblers = {new GetDBDriversMsg.Assembler(), new DBDriversMsg.Assembler()};
    private String[] groupNames;

    public WebConfigTask(EventContext context) {
        super(context);
    }

    public String[] getGroupNames() {
        return groupNames;
    }

    protected void execute() throws Exception {
        Session session = getSession();
        registerAssemblers(session, assemblers);
        DBDriversMsg answer = (DBDriversMsg) sendAndReceive(GetDBDriversMsg.createOutgoing(session), DBDriversMsg.class);
        groupNames = answer.getDrivers();
    }
}
