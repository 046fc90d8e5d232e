package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * Interface for handling {@link GroupPersistRequest}s.
 */
public interface SessionEventHandler extends EventHandler {

    /**
     * Method handles a {@link GroupPersistRequest}.
     *
     * @param se - session event.
     */
    void onSession(GroupPersistRequest se);
}
