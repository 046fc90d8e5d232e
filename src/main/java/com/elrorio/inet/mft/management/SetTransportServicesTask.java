/*
 * Sends a named set of transport service descriptors and their configurations to the server in one
 * SetTransportServicesMsg. The constructor rejects null for the name and both arrays. execute
 * registers the message assembler on the session and sends without reading a reply. The arrays are
 * stored as passed, so any changes the caller makes to them before execute runs are what gets
 * sent.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetTransportServicesTask extends ManagerRequest {
	private static final ManagerMsgAssembler[] assemblers = { new SetTransportServicesMsg.Assembler() };
	private final String name;
	private final ServiceDescriptor[] services;
	private final Configuration[] configurations;

	public SetTransportServicesTask(EventContext event_context, String name,
			ServiceDescriptor[] services, Configuration[] configurations) {
		super(event_context);
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(services);
		this.services = services;
		Assert.notNull(configurations);
		this.configurations = configurations;
	}

	protected void execute() throws Exception {
		final Session session = getSession();
		registerAssemblers(session, assemblers);
		send(SetTransportServicesMsg.createOutgoing(session, name, services,
				configurations));
	}
}
