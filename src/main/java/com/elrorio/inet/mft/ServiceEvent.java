/*
 * Abstract base for domain events that carry a non-null descriptor of type T. Each subclass
 * supplies accept to route itself to its own listener type, and fire runs the handlers without any
 * handled check.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class ServiceEvent<T extends ServiceDescriptor> extends AbstractDomainEvent {

	private final T descriptor;

	public static int instanceCount;

	public ServiceEvent(EventContext ctx, T descriptor) {
		super(ctx);
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public T getDescriptor() {
		return descriptor;
	}

	public void fire() {
		iterateHandlers();
	}

}
