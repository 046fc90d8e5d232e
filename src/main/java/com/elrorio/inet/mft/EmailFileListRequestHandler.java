package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Keeps the files sent by e-mail: it stores the descriptors of a new ad hoc transfer.
 */
public interface EmailFileListRequestHandler extends Request.RequestHandler {
    boolean handle(EmailFileListRequest request, EventContext context) throws Request.RequestException;
}
