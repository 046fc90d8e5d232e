/*
 * Tells the server to start file indexing. execute registers the StartFileIndexingMsg assembler on
 * the session and sends a message that carries only the session, with no reply read.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg;
import com.elrorio.util.event.EventContext;

public final class StartFileIndexingTask extends ManagerRequest {

	private static final ManagerMsgAssembler[] assemblers = { new StartFileIndexingMsg.Assembler() };

	public StartFileIndexingTask(EventContext event_context) {
		super(event_context);
	}

	protected void execute() throws Exception {
		final Session session = getSession();
		registerAssemblers(session, assemblers);
		send(StartFileIndexingMsg.createOutgoing(session));
	}

}
