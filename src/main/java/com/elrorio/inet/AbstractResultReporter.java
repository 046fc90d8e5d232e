package com.elrorio.inet;

/**
 * The base of the channel file-protocol handlers that answer {@link PayloadEvent}: bound for the session's
 * start, a subclass binds itself for the request and attaches its codecs. The operation the request
 * stands for is not in the tree: the request is answered as failed.
 */
public abstract class AbstractResultReporter extends AbstractAttributeHandler implements PayloadEventHandler {
    public void runHandlers(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void onPayload(PayloadEvent request) {
        try {
            reportFailure(request.getSession(), request.getId(), new UnsupportedOperationException(request.getName()));
        } finally {
            request.setHandled();
        }
    }

    protected abstract void reportSuccess(Session session, long id);

    protected abstract void reportFailure(Session session, long id, Throwable error);
}
