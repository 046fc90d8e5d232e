package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * Interface for handling {@link SessionEvent}s.
 */
public interface SessionEventHandler extends EventHandler {

    /**
     * Method handles a {@link SessionEvent}.
     *
     * @param se - session event.
     */
    void onSession(SessionEvent se);
}
