package com.elrorio.inet;

/**
 * A message of a binary channel protocol, numbered within its session.
 */
public abstract class ByteCommandBase extends PendingMessage {

    private static final Object SEQUENCE_KEY = new Object();

    protected ByteCommandBase(Session session, long id) {
        super(session, id);
    }

    /**
     * @return the next message number of the session
     */
    protected static long nextId(Session session) {
        synchronized (session) {
            Long last = (Long) session.getAttribute(SEQUENCE_KEY);
            long next = last != null ? last.longValue() + 1 : 1;
            session.setAttribute(SEQUENCE_KEY, Long.valueOf(next));
            return next;
        }
    }

}
