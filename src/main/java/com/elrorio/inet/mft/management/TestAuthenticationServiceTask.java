/*
 * Asks the server to test an authentication service descriptor with a username and password. The
 * constructor checks its inputs. execute then registers the message assembler and sends a
 * TestAuthenticationServiceMsg carrying all three, and no reply is read here.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class TestAuthenticationServiceTask extends ManagerRequest {

	private static final ManagerMsgAssembler[] assemblers = { new TestAuthenticationServiceMsg.Assembler() };

	private final ServiceDescriptor service;
	private final String username;
	private final String password;

	public TestAuthenticationServiceTask(EventContext event_context,
			ServiceDescriptor service, String username, String password) {
		super(event_context);

		Assert.notNull(service);
		this.service = service;
		// The username is checked with isValidString rather than only notNull as the password is,
		// so the two checks may accept different values.
		Assert.isValidString(username);
		this.username = username;
		Assert.notNull(password);
		// The password is kept as a String field for the life of the task and passed unchanged to
		// the message.
		this.password = password;
	}

	protected void execute() throws Exception {
		final Session session = getSession();
		registerAssemblers(session, assemblers);
		send(TestAuthenticationServiceMsg.createOutgoing(session, service,
				username, password));
	}

}
