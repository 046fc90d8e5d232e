/*
 * Asks the server to test a resource descriptor. The constructor rejects a null descriptor.
 * execute registers the TestResourceMsg assembler on the session and sends the message, reading no
 * reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public final class TestResourceTask extends ManagerRequest {
	private static final ManagerMsgAssembler[] assemblers = { new TestResourceMsg.Assembler() };
	private final ResourceDescriptor resource;

	public TestResourceTask(EventContext event_context,
			ResourceDescriptor resource) {
		super(event_context);
		Assert.notNull(resource);
		this.resource = resource;
	}

	protected void execute() throws Exception {
		// The session is fetched once, so registration and the outgoing message use the same one.
		final Session session = getSession();
		registerAssemblers(session, assemblers);
		send(TestResourceMsg.createOutgoing(session, resource));
	}
}
