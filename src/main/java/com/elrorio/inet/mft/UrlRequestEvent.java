package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.server.WebConfigurationAware;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.net.URI;

/**
 * Asks the web server for the download link of a file sent by e-mail, on the given address and
 * port (or those the web server listens on, where none is given).
 */
public class UrlRequestEvent implements Request<WebConfigurationAware> {

    private final EmailFileDescriptor endpoint;
    private final String address;
    private final Integer port;
    private URI uri;

    public UrlRequestEvent(EmailFileDescriptor endpoint, String address, Integer port) {
        Assert.notNull(endpoint);
        this.endpoint = endpoint;
        this.address = address;
        this.port = port;
    }

    public EmailFileDescriptor getEndpoint() {
        return endpoint;
    }

    public String getAddress() {
        return address;
    }

    public Integer getPort() {
        return port;
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public boolean accept(WebConfigurationAware handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
