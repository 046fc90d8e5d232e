package com.elrorio.inet;

/**
 * The base of the channel file-protocol handlers that answer {@link TextEvent}: bound for the session's
 * start, a subclass binds itself for the request and attaches its codecs. The operation the request
 * stands for is not in the tree: the request is answered as failed.
 */
public abstract class BaseDirectoryHandler extends AbstractAttributeHandler implements TextEventHandler {
    public void runHandlers(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void handle(TextEvent request) {
        try {
            replyFailure(request.getSession(), request.getId());
        } finally {
            request.setHandled();
        }
    }

    protected abstract void replyError(Session session, long id);

    protected abstract void replyFailure(Session session, long id);
}
