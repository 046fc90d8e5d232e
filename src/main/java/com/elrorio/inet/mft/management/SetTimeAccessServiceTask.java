/*
 * Sends a time access service descriptor to the server under a given service name. execute first
 * obtains an id through a separate GetIdRequest on the same session. It then registers the message
 * assembler and sends a SetTimeAccessServiceMessage carrying that id, the name and the descriptor,
 * and no reply is read.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetTimeAccessServiceMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class SetTimeAccessServiceTask extends ManagerRequest {

	private static final ManagerMsgAssembler[] assemblers = { new SetTimeAccessServiceMessage.Assembler() };

	private final TimeAccessServiceDescriptor timeAccessService;
	private final String serviceName;

	public SetTimeAccessServiceTask(EventContext event_context,
			String service_name, TimeAccessServiceDescriptor service) {
		super(event_context);

		Assert.notNull(service_name);
		serviceName = service_name;
		Assert.notNull(service);
		timeAccessService = service;

	}

	protected void execute() throws Exception {
		final Session session = getSession();
		// The id is fetched before the assemblers are registered, so a failure here throws out of
		// execute before anything is registered or sent.
		long id = new GetIdRequest(session).fire().getId();
		registerAssemblers(session, assemblers);
		send(new SetTimeAccessServiceMessage(session, id, serviceName,
				timeAccessService));
	}

}
