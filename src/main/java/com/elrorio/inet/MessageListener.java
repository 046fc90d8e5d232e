package com.elrorio.inet;

/**
 * Joins a session: binds its handlers there.
 */
public interface MessageListener {

    /**
     * @return whether the listener took the session
     */
    boolean accept(Session session);
}
