package com.elrorio.inet;

/**
 * The base of the channel file-protocol handlers that answer {@link ChannelChunk}: bound for the session's
 * start, a subclass binds itself for the request and attaches its codecs. The event is a packet of a
 * type no attached codec knows, kept as it came: the file protocol has no such request, and the
 * subclass answers it as unsupported.
 */
public abstract class AbstractSessionHandler extends AbstractAttributeHandler implements ChunkVisitor {
    public void registerHandlers(Session session, EventHandler2[] codecs) {
        attachAll(session, codecs);
    }

    public void visit(ChannelChunk request) {
        try {
            execute(request.getSession(), request.getId());
        } finally {
            request.setHandled();
        }
    }

    /** Answers a request of a packet type no codec knows. */
    protected abstract void execute(Session session, long id);
}
