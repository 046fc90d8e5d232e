package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks the licence whether the web transfer of files by email links is allowed; a handler denies it.
 */
public class EmailFileAllowedRequest extends PermissionRequest {

    public EmailFileAllowedRequest(EventContext context) {
        super(context);
    }

    public EmailFileAllowedRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileAllowedRequest request);
    }
}
