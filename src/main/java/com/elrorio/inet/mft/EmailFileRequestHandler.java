package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestHandler;

/**
 * Interface for handle for email file event.
 */
public interface EmailFileRequestHandler extends RequestHandler {

    /**
     * Method retrieves information about an email file by specified name.
     *
     * @param request request
     * @return false if nobody knows what to do with Email file describing with the name, true otherwise.
     */
    boolean handle(EmailFileRequest request, EventContext ctx);
}
