/*
 * Request that carries a list of email file descriptors to EmailFileListRequestHandler
 * implementations; accept returns the handler's handle result, and onNotHandled throws
 * RequestNotHandledException for this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

import java.util.Collections;
import java.util.List;

/**
 * Web storage request which holds descriptors of email files.
 */
public class EmailFileListRequest implements Request<EmailFileListRequestHandler> {

    /**
     * Descriptors of email files.
     */
    private final List<EmailFileDescriptor> files;

    public EmailFileListRequest(List<EmailFileDescriptor> files) {
        // Wraps the list rather than copying it: getFiles callers cannot add or remove, yet
        // changes made through the caller's original list stay visible, and a null list throws
        // NullPointerException.
        this.files = Collections.unmodifiableList(files);
    }

    @Override
    public boolean accept(EmailFileListRequestHandler handler, EventContext ctx) throws RequestException {
        return (handler).handle(this, ctx);
    }

    @Override
    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    /**
     * Returns descriptors of email files.
     *
     * @return file descriptors.
     */
    public List<EmailFileDescriptor> getFiles() {
        // Writes through the returned list throw UnsupportedOperationException.
        return files;
    }
}
