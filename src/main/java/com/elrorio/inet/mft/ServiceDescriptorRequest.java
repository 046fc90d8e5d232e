/*
 * Request that passes a non-null ServiceDescriptor to ServiceConfigurationListener handlers.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event for processing service descriptors.
 */
public class ServiceDescriptorRequest extends AbstractRequest {

	/**
	 * Service descriptor.
	 */
	private final ServiceDescriptor descriptor;

	public ServiceDescriptorRequest(EventContext ctx, ServiceDescriptor descriptor) {
		super(ctx);
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	/**
	 * Returns service descriptor.
	 *
	 * @return service descriptor.
	 */
	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Only runs the handlers: nothing checks whether one handled the request or reported an error,
	 * and nothing is returned.
	 */
	public void dispatch() {
		iterateHandlers();
	}
		
	/**
	 * Handlers here must implement ServiceConfigurationListener, or the cast throws
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
 		((ServiceConfigurationListener) handler).handle(this);
	}
}
