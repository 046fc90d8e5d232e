package com.elrorio.inet;

/**
 * The base of the channel file-protocol handlers that answer {@link ItemArrayEvent}: bound for the session's
 * start, a subclass binds itself for the request and attaches its codecs. The event is the names reply
 * (packet 104), which the server sends and a client has no business sending: the subclass answers it
 * as unsupported.
 */
public abstract class AbstractRegistrar extends AbstractAttributeHandler implements ItemArrayEventHandler {
    public void registerHandlers(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void onItemArray(ItemArrayEvent request) {
        try {
            registerService(request.getSession(), request.getId());
        } finally {
            request.setHandled();
        }
    }

    protected abstract void registerService(Session session, long id);
}
