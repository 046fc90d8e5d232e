/*
 * Request that passes a non-null ServiceDescriptor to ServiceConfigurationListener handlers and
 * then checks the outcome.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceRequest extends AbstractRequest {

	private final ServiceDescriptor descriptor;

	public ServiceRequest(EventContext ctx, ServiceDescriptor descriptor) {
		super(ctx);
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Public here, so a listener can mark the request handled.
	 */
	@Override
	public void setHandled() {
		super.setHandled();
	}

	/**
	 * Runs the handlers, then assertNoErrors, then assertHandledExplicitly, so recorded errors are
	 * checked before the handled state, the reverse of ExceptionRequest.checkErrors.
	 */
	public void verifyHandled() throws AbstractRequest.RequestException {
		iterateHandlers();
		assertNoErrors();
		assertHandledExplicitly();
	}

	@Override
	protected void accept(EventHandler eventHandler) {
		((ServiceConfigurationListener) eventHandler).handle(this);
	}
}
