package com.elrorio.inet;

/**
 * The base of the channel file-protocol handlers that answer {@link OffsetDataCommand}: bound for the session's
 * start, a subclass binds itself for the request and attaches its codecs. The event is the extended
 * request (packet 200: request id, the request's name): the server knows no extension, and the
 * subclass answers it as unsupported.
 */
public abstract class AbstractStartHandler extends AbstractAttributeHandler implements DataVisitor {
    public void addListeners(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void onOffsetData(OffsetDataCommand request) {
        try {
            sendCompletion(request.getSession(), request.getId());
        } finally {
            request.setHandled();
        }
    }

    protected abstract void sendCompletion(Session session, long id);
}
