/*
 * Sends an upload limit service descriptor to the server under a given service name. execute
 * obtains an id through a GetIdRequest on the same session, then registers the assembler and sends
 * a SetUploadLimitServiceMessage carrying the id, the name and the descriptor, reading no reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetUploadLimitServiceMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class SetUploadLimitServiceTask extends ManagerRequest {

	private static final ManagerMsgAssembler[] assemblers = { new SetUploadLimitServiceMessage.Assembler() };

	private final UploadLimitServiceDescriptor uploadLimitService;
	private final String serviceName;

	public SetUploadLimitServiceTask(EventContext event_context,
			String service_name, UploadLimitServiceDescriptor service) {
		super(event_context);

		// Each argument is checked for null just before it is stored.
		Assert.notNull(service_name);
		serviceName = service_name;
		Assert.notNull(service);
		uploadLimitService = service;

	}

	protected void execute() throws Exception {
		final Session session = getSession();
		// Requesting the id comes first, so if that request throws, nothing is registered or sent.
		long id = new GetIdRequest(session).fire().getId();
		registerAssemblers(session, assemblers);
		send(new SetUploadLimitServiceMessage(session, id, serviceName,
				uploadLimitService));
	}

}
