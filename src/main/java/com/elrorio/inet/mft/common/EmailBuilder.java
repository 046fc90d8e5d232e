package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Composes an e-mail of a domain from the texts its e-mail service holds (falling back on
 * given defaults), for {@link com.elrorio.inet.mft.EmailSender}.
 */
public class EmailBuilder {

    private final Domain domain;
    private String sender = "";
    private String recipient = "";
    private String subject = "";
    private String body = "";

    public EmailBuilder(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public URI createUri(String scheme, String host, int port, String path, String query) throws URISyntaxException {
        return new URI(scheme, null, host, port, path, query, null);
    }

    public void setSubject(String key, String defaultSubject) {
        subject = new ResolvePropertyEvent(domain, key).fire().getValue(defaultSubject);
    }

    public void setBody(String key, String defaultBody, UnaryFunction<String, String> filter) {
        String text = new ResolvePropertyEvent(domain, key).fire().getValue(defaultBody);
        body = filter != null ? filter.evaluate(text) : text;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
