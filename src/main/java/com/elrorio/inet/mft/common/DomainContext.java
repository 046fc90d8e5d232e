package com.elrorio.inet.mft.common;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.util.Collection;
import java.util.Iterator;

/**
 * A domain seen by one of its services: everything is done in the domain's own context, and
 * the server-wide services the domain uses (the keystore) are at hand.
 */
public class DomainContext implements EventContext {

    private final EventContext domain;

    public DomainContext(EventContext domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public KeyServices getKeyServices() {
        return new KeyServices(domain);
    }

    public String getName() {
        return domain.getName();
    }

    public EventContext getEnclosedContext() {
        return domain.getEnclosedContext();
    }

    public void setEnclosedContext(EventContext enclosedContext) {
        domain.setEnclosedContext(enclosedContext);
    }

    public void bind(Class type, EventHandler eventHandler) {
        domain.bind(type, eventHandler);
    }

    public void unbind(Class type, EventHandler eventHandler) {
        domain.unbind(type, eventHandler);
    }

    public <H extends Event.EventHandler> void attach(H h, Class<? extends Event<H>> type) {
        domain.attach(h, type);
    }

    public <H extends Event.EventHandler> void detach(H h, Class<? extends Event<H>> type) {
        domain.detach(h, type);
    }

    public <H extends Request.RequestHandler> void attach(H h, Class<? extends Request<H>> type) {
        domain.attach(h, type);
    }

    public <H extends Request.RequestHandler> void detach(H h, Class<? extends Request<H>> type) {
        domain.detach(h, type);
    }

    public void clearHandlers() {
        domain.clearHandlers();
    }

    public <H> Collection<H> getHandlers(Class type) {
        return domain.getHandlers(type);
    }

    public <H extends Event.EventHandler, E extends Event<H>> E post(E event) {
        return domain.post(event);
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R post(R request) throws Request.RequestException {
        return domain.post(request);
    }

    public Iterator<Object> attributes() {
        return domain.attributes();
    }

    public Object getAttribute(Object name) {
        return domain.getAttribute(name);
    }

    public EventContext setAttribute(Object name, Object attribute) {
        return domain.setAttribute(name, attribute);
    }

    public Object removeAttribute(Object name) {
        return domain.removeAttribute(name);
    }

    public void clearAttributes() {
        domain.clearAttributes();
    }

    @Override
    public String toString() {
        return String.valueOf(domain);
    }

    /**
     * The keys the server's keystore holds for the domain.
     */
    public static class KeyServices {

        private final EventContext domain;

        KeyServices(EventContext domain) {
            this.domain = domain;
        }

        public PgpKeystore getPgpKeyStore() {
            return new PgpKeystoreRequest(domain).execute().getPgpKeystore();
        }
    }
}
