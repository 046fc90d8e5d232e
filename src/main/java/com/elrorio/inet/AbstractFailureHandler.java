package com.elrorio.inet;

/**
 * The base of the channel file-protocol handlers that answer {@link Envelope2}: bound for the session's
 * start, a subclass binds itself for the request and attaches its codecs. The operation the request
 * stands for is not in the tree: the request is answered as failed.
 */
public abstract class AbstractFailureHandler extends AbstractAttributeHandler implements Envelope2.Handler {
    public void addListeners(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void handle(Envelope2 request) {
        try {
            onFailure(request.getSession(), request.getId(), new UnsupportedOperationException(request.getName()));
        } finally {
            request.setHandled();
        }
    }

    protected abstract void onSuccess(Session session, long id);

    protected abstract void onFailure(Session session, long id, Throwable error);
}
