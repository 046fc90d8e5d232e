/*
 * Request that asks EmailFileRequestHandler implementations about the email file with a given
 * name. A handler stores the result through setDescriptor, and accept returns that handler's
 * handle boolean. onNotHandled throws RequestNotHandledException for this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

/**
 * Web storage request which is raised for getting email file information.
 */
public class EmailFileRequest implements Request<EmailFileRequestHandler> {

    /**
     * Name of an email file to obtain information for.
     */
    private final String name;
    /**
     * Email file descriptor.
     */
    private EmailFileDescriptor descriptor;

    public EmailFileRequest(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public boolean accept(EmailFileRequestHandler handler, EventContext ctx) throws RequestException {
        return handler.handle(this, ctx);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public String getName() {
        return name;
    }

    public EmailFileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Unlike the name, the descriptor is not checked, so null is accepted and getDescriptor
     * returns null until a handler sets a value.
     */
    public void setDescriptor(EmailFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
