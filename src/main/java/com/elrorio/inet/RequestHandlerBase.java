package com.elrorio.inet;

import com.elrorio.util.FileInfo;

/**
 * The base of the channel file-protocol handlers that answer {@link DataEvent}, the request for the
 * next names of a directory listing: bound for the session's start, a subclass binds itself for the
 * request and attaches its codecs. Each request answers the listing's next batch of names, and the
 * end of the listing once it is spent (or failure where the handle is no listing's).
 */
public abstract class RequestHandlerBase extends AbstractAttributeHandler implements DataEventHandler {
    public void bindHandlers(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void onDataEvent(DataEvent request) {
        Session session = request.getSession();
        try {
            FileInfoBatchSource source = (FileInfoBatchSource) ListingEncoder.resolve(request.getData(), session);
            FileInfo[] batch = source.nextBatch();
            if (batch == null) {
                source.finish();
                replyEmpty(session, request.getId());
            } else {
                sendNames(session, request.getId(), batch);
            }
        } catch (Throwable t) {
            replyWithMessage(session, request.getId());
        } finally {
            request.setHandled();
        }
    }

    protected void sendNames(Session session, long id, FileInfo[] batch) {
        EncodedFileName[] names = new EncodedFileName[batch.length];
        for (int i = 0; i < batch.length; i++)
            names[i] = new EncodedFileName(batch[i]);
        new ItemArrayEvent(session, id, names).send();
    }

    protected abstract void replyEmpty(Session session, long id);

    protected abstract void replyWithMessage(Session session, long id);
}
