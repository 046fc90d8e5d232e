package com.elrorio.inet;

/**
 * The base of the channel file-protocol handlers that answer {@link DataEvent}: bound for the session's
 * start, a subclass binds itself for the request and attaches its codecs. The operation the request
 * stands for is not in the tree: the request is answered as failed.
 */
public abstract class RequestHandlerBase extends AbstractAttributeHandler implements DataEventHandler {
    public void bindHandlers(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void onDataEvent(DataEvent request) {
        try {
            replyWithMessage(request.getSession(), request.getId());
        } finally {
            request.setHandled();
        }
    }

    protected abstract void replyEmpty(Session session, long id);

    protected abstract void replyWithMessage(Session session, long id);
}
