package com.elrorio.inet;

/**
 * The base of the channel file-protocol handlers that answer {@link BinaryEvent2}: bound for the session's
 * start, a subclass binds itself for the request and attaches its codecs. The event is the handle reply
 * (packet 102), which the server sends and a client has no business sending: the subclass answers it
 * as unsupported.
 */
public abstract class ServerBase extends AbstractAttributeHandler implements BinaryEvent2Handler {
    public void addHandlers(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void handle(BinaryEvent2 request) {
        try {
            respond(request.getSession(), request.getId());
        } finally {
            request.setHandled();
        }
    }

    protected abstract void respond(Session session, long id);
}
