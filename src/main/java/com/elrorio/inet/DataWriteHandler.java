package com.elrorio.inet;

/**
 * Answers {@link DataWriteRequest}, the request to write a block of an open file (the writing sibling
 * of {@link DefaultRequestHandler}): bound for the session's start, it binds itself for the request and
 * attaches its codecs. The data goes to the handle's file at the request's offset (see
 * {@link VirtualFileStream#write}) and is answered as success; anything else (no open file's handle, a
 * limit reached, an I/O error) as failure.
 */
public class DataWriteHandler extends AbstractAttributeHandler implements DataWriteRequest.Handler {
    private static final EventHandler2[] handlers = {new DataWriteCodec(), new DataStatusHandler()};

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(DataWriteRequest.class, this);
        attachAll(session, handlers);
    }

    public void handle(DataWriteRequest request) {
        Session session = request.getSession();
        try {
            VirtualFileStream stream = (VirtualFileStream) ListingEncoder.resolve(request.getHandle(), session);
            stream.write(request.getOffset(), request.getData());
            new KeyValueCommand(session, request.getId(), 0, "", "").send();
        } catch (Throwable t) {
            new KeyValueCommand(session, request.getId(), 4, "", "").send();
        } finally {
            request.setHandled();
        }
    }
}
