package com.elrorio.inet;

/**
 * The base of the channel file-protocol handlers that answer {@link DataBlockRequest}, the request for
 * a block of an open file: bound for the session's start, a subclass binds itself for the request and
 * attaches its codecs. The block of the handle's file at the request's offset is answered as data, the
 * end of the file as {@link #sendSuccess} (end of file), anything else (no open file's handle, a limit
 * reached, an I/O error) as failure.
 */
public abstract class AbstractDataBlockHandler extends AbstractAttributeHandler implements DataBlockRequest.Handler {
    public void handle(DataBlockRequest request) {
        Session session = request.getSession();
        try {
            VirtualFileStream stream = (VirtualFileStream) ListingEncoder.resolve(request.getData(), session);
            byte[] data = stream.read(request.getOffset(), request.getLength());
            if (data == null) {
                sendSuccess(session, request.getId());
            } else {
                DataBlock block = new DataBlock(session, data);
                block.setSequenceNo(request.getId());
                block.send();
            }
        } catch (Throwable t) {
            sendFailure(session, request.getId());
        } finally {
            request.setHandled();
        }
    }

    protected abstract void sendSuccess(Session session, long id);

    protected abstract void sendFailure(Session session, long id);
}
