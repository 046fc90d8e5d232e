package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestHandler;

/**
 * Interface handles requests for getting an Account object.
 */
public interface AccountRequestHandler extends RequestHandler {

	/**
	 * Appropriate Account object is retrieved.
	 *
	 * @param request - a request
	 * @param ctx - context
	 * @return is request handled or not.
	 */
	boolean handleAccountRequest(AccountRequest request, EventContext ctx) throws RequestException;
}
