package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * The e-mail service: it writes the text of ad hoc transfer e-mails.
 */
public interface AdHocTransferEmailListener extends Request.RequestHandler {
    boolean formatAdHocEmail(AdHocTransferEmailRequest request, EventContext context) throws Request.RequestException;
}
