/*
 * ServiceEvent specialized to UploadLimitServiceDescriptor; accept casts each handler to
 * UploadLimitEventHandler and calls onUploadLimit.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class UploadLimitServiceEvent extends ServiceEvent<UploadLimitServiceDescriptor> {

	public UploadLimitServiceEvent(EventContext ctx, UploadLimitServiceDescriptor descriptor) {
		super(ctx, descriptor);
	}

	@Override
	protected void accept(EventHandler handler) {
		((UploadLimitEventHandler) handler).onUploadLimit(this);
	}
}
