/*
 * Request through which handlers report an exception: setException stores it and marks the request
 * handled in one step. checkErrors runs the handlers' removeData, then assertHandledExplicitly,
 * then assertNoErrors, so the handled check comes first.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ExceptionRequest extends AbstractRequest {

	private Exception exception;

	public ExceptionRequest(EventContext ctx) {
		super(ctx);
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		Assert.notNull(exception);
		this.exception = exception;
		setHandled();
	}

	/**
	 * Public here, so a handler can mark the request handled without supplying an exception.
	 */
	@Override
	public void setHandled() {
		super.setHandled();
	}

	public void checkErrors() throws Exception {
		iterateHandlers();
		assertHandledExplicitly();
		assertNoErrors();
	}

	@Override
	protected void accept(EventHandler handler) {
		((ExceptionRequestHandler) handler).removeData(this);
	}
}
