package com.elrorio.inet;

/**
 * The base of the channel file-protocol handlers that answer {@link DataBlockRequest}: bound for the session's
 * start, a subclass binds itself for the request and attaches its codecs. The operation the request
 * stands for is not in the tree: the request is answered as failed.
 */
public abstract class AbstractDataBlockHandler extends AbstractAttributeHandler implements DataBlockRequest.Handler {
    public void handle(DataBlockRequest request) {
        try {
            sendFailure(request.getSession(), request.getId());
        } finally {
            request.setHandled();
        }
    }

    protected abstract void sendSuccess(Session session, long id);

    protected abstract void sendFailure(Session session, long id);
}
