/*
 * ServiceEvent specialized to TimeAccessServiceDescriptor, whose accept routes it to
 * TimeAccessEventHandler listeners through onTimeAccess.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TimeAccessServiceEvent extends ServiceEvent<TimeAccessServiceDescriptor> {

	public TimeAccessServiceEvent(EventContext ctx, TimeAccessServiceDescriptor descriptor) {
		super(ctx, descriptor);
	}

	@Override
	protected void accept(EventHandler handler) {
		((TimeAccessEventHandler) handler).onTimeAccess(this);
	}
}
