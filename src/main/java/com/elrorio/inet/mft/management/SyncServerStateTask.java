/*
 * Sends a server's enabled state to the server, together with a manager configuration and the
 * server's name, in one SyncServerStateMsg. The constructor rejects a null configuration or name,
 * while the boolean needs no check. execute registers the message assembler on the session and
 * sends, reading no reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SyncServerStateTask extends ManagerRequest {

	private static final ManagerMsgAssembler[] assemblers = {new SyncServerStateMsg.Assembler()};
	private final ManagerConfiguration configuration;
    private final String serverName;
    private final boolean enabled;

    public SyncServerStateTask(EventContext event_context, ManagerConfiguration manager_configuration,
    		String name, boolean enabled) {
        super(event_context);
        Assert.notNull(manager_configuration);
        configuration = manager_configuration;
        Assert.notNull(name);
        serverName = name;
        // enabled is a primitive, so it is stored without a check, and true and false are both
        // sent as given.
        this.enabled = enabled;
    }
    
    protected void execute() throws Exception {
    	final Session session = getSession();
        registerAssemblers(session, assemblers);
        send(SyncServerStateMsg.createOutgoing(session, configuration, serverName, enabled));
	}

}
