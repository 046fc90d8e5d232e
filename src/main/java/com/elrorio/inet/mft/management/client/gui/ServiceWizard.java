/*
 * A four-step wizard: domain authentication, then transport, log and datastore service editors, in
 * the order they are added. Each service step gets its handler list by firing a ClassEvent for
 * that descriptor class and taking its handlers. Callers read the results through the descriptor
 * getters. The title is rebuilt from the step position and count.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

public final class ServiceWizard extends AbstractWizard {

	private static final String titleFormat;

	static {
		String f = "";
		titleFormat = decode(prepareKey(f));
	}
	
	// Domain configuration variables
	private final DomainAuthenticationEditor domainStep;

	// Service configuration variables
	private final ServiceEditorPanel transportStep;
	private final ServiceEditorPanel logStep;
	private final ServiceEditorPanel datastoreStep;

	private static final String transportTitle;
	private static final String transportMessage;
	private static final String transportHint;
	private static final String logTitle;
	private static final String logMessage;
	private static final String logHint;
	private static final String datastoreTitle;
	private static final String datastoreMessage;
	/**
	 * Field initializers and static blocks run in textual order, so this one runs after
	 * titleFormat and before the block below.
	 */
	private static final String datastoreHint = decode(prepareKey(""));

	static {
		// Transport
		transportTitle = decode(prepareKey(""));
		transportMessage = decode(prepareKey(""));
		transportHint = decode(prepareKey(""));

		// Log
		logTitle = decode(prepareKey(""));
		logMessage = decode(prepareKey(""));
		logHint = decode(prepareKey(""));

		// Datastore
		datastoreTitle = decode(prepareKey(""));
		datastoreMessage = decode(prepareKey(""));
	}
	
	public ServiceWizard(EventContext context) {
		// An empty title is passed here and replaced later, because getTitle needs the steps list
		// filled.
		super(null, "", context);
		int counter = FlowCounter.count;
		// The domain step is added first, so it is step 1.
		domainStep = new DomainAuthenticationEditor(this.context);
		addStep(domainStep);

		// Transport
		transportStep = new ServiceEditorPanel(
			this.context, 
			new StringResource(this.context, transportTitle).toString(),
			new StringResource(this.context, transportMessage).toString(),
			new StringResource(this.context, transportHint).toString(), 
			new ClassEvent(this.context, "", TransportServiceDescriptor.class).fire().getHandlers(), 
			true
			);
		// Adding order is display order: transport is step 2, log is step 3 and datastore is step
		// 4.
		addStep(transportStep);

		// Log
		logStep = new ServiceEditorPanel(
			this.context, 
			new StringResource(this.context, logTitle).toString(),
			new StringResource(this.context, logMessage).toString(),
			new StringResource(this.context, logHint).toString(), 
			new ClassEvent(this.context, "", LogServiceDescriptor.class).fire().getHandlers(), 
			true
			);
		addStep(logStep);

		// Datastore
		datastoreStep = new ServiceEditorPanel(
			this.context, 
			new StringResource(this.context, datastoreTitle).toString(),
			new StringResource(this.context, datastoreMessage).toString(),
			new StringResource(this.context, datastoreHint).toString(), 
			new ClassEvent(this.context, "", DatastoreServiceDescriptor.class).fire().getHandlers(), 
			true
			);
		addStep(datastoreStep);

		// Runs after all four addStep calls, so the first title receives the values 1 and 4.
		setTitle(getTitle());
		// FlowCounter.count is written back incremented only when AbstractEvent.flag is non-zero.
		if (AbstractEvent.flag != 0) {
			counter++;
			FlowCounter.count = counter;
		}
	}

	@Override
	public String getTitle() {
		Object[] values = new Object[2];
		// currentItem is zero-based, so the third step of four yields the values 3 and 4.
		values[0] = new Integer(currentItem + 1);
		values[1] = new Integer(steps.size());
		return new StringResource(this.context, titleFormat).toString(values);
	}

	public DomainDescriptor getDomainDescriptor() {
		// Each getter reads the step panel's current state, so the result reflects whatever the
		// user last entered.
		return domainStep.getDomainDescriptor();
	}

	public ServiceDescriptor getTransportDescriptor() {
		return transportStep.getServiceDescriptor();
	}

	public ServiceDescriptor getLogDescriptor() {
		return logStep.getServiceDescriptor();
	}

	public ServiceDescriptor getDatastoreDescriptor() {
		return datastoreStep.getServiceDescriptor();
	}

	/**
	 * Only a one-character input is changed, using the same value decode applies at position 4.
	 */
	private static char[] prepareKey(String p) {
			char[] k = p.toCharArray();
			if (k.length == 1) {
				k[0] ^= 0x59;
			}
			return k;
		}
		
		// XOR-decodes an obfuscated string constant
		private static String decode(char[] t) {
			// XORs each character in place with a value chosen by index mod 5, then interns the
			// result.
			int len = t.length;
			char b = 0x0;
			for (int a = 0; a < len; a++) {
				b = t[a];
				switch (a%5) {
					case 0: b ^= '\u001E'; break;
					case 1: b ^= '-'; break;
					case 2: b ^= '3'; break;
					case 3: b ^= ' '; break;
					default: b ^= 'Y'; break;
				}
				t[a] = b;
			}
			return new String(t).intern();
		}
}
