package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Class provides possibility to pass a throwable between different components and throw these throwables.
 */
public class ErrorEvent2 extends AbstractEvent {

	/**
	 * Throwable which will be thrown in {@link #rethrow} method.
	 */
	private Throwable error;

	public ErrorEvent2(EventContext ctx) {
		super(ctx);
	}

	public Throwable getError() {
		return error;
	}

	public void setError(Throwable error) {
		Assert.notNull(error);
		this.error = error;
		setHandled();
	}

	@Override
	public void setHandled() {
		super.setHandled();
	}

	/**
	 * Method triggers these throwable to be thrown.
	 *
	 * @throws Throwable
	 */
	public ErrorEvent2 rethrow() throws Throwable {
		iterateHandlers();
		assertHandled();
		if (error != null) throw error;
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((ErrorEvent2Listener) handler).handle(this);
	}
}
