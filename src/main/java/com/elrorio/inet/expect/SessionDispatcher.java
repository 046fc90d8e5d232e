package com.elrorio.inet.expect;

/**
 * Runs the {@link ExpectSession}s of an {@link ExpectClient} over its connection, one after the
 * other: each listens to the text read while it waits for its trigger and its pattern.
 */
class SessionDispatcher {

    final ConnectionSession connection;

    /** The session queued last, the one the client waits for. */
    ExpectSession lastSession = null;

    SessionDispatcher(ConnectionSession connection) {
        this.connection = connection;
    }

    /**
     * Appends a session. One without a trigger sends its text at once (or is done where it has
     * none); one with a trigger waits for it.
     */
    synchronized void queue(ExpectSession session) {
        session.setHandler(this);
        if (lastSession != null) {
            session.previous = lastSession;
            lastSession.next = session;
        }
        lastSession = session;
        connection.addListener(session);
        if (session.getExpectedText() == null) {
            session.send();
        } else {
            session.setState(ExpectSession.RECEIVING);
        }
    }

    /** The session sent its text and waits for its pattern. */
    void sessionSending(ExpectSession session) {
        connection.logFine(session.getLabel());
    }

    /** The session saw its pattern, or was aborted: it listens no more. */
    void sessionDone(ExpectSession session) {
        connection.removeListener(session);
    }

    /** The session could not send its text, or waited for its pattern too long. */
    void fail(ExpectSession session, Exception e) {
        ExpectSession.setFailed(session, true);
        connection.logFine(e.getMessage());
        session.abort();
    }

    synchronized void clearSessions() {
        for (ExpectSession s = lastSession; s != null; s = s.previous) {
            connection.removeListener(s);
        }
        lastSession = null;
    }
}
