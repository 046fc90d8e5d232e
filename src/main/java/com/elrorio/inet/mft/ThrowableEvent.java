package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Class provides possibility to pass a throwable between different components and throw these throwables.
 */
public class ThrowableEvent extends AbstractEvent {

	/**
	 * Throwable which will be thrown in {@link #rethrow} method.
	 */
	private Throwable throwable;

	public ThrowableEvent(EventContext ctx) {
		super(ctx);
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		Assert.notNull(throwable);
		this.throwable = throwable;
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
	public ThrowableEvent rethrow() throws Throwable {
		iterateHandlers();
		assertHandled();
		if (throwable != null) throw throwable;
		return this;
	}

	@Override
	protected void accept(EventHandler handler) {
		((ConnectionCheckHandler) handler).checkConnection(this);
	}
}
