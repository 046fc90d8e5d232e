package com.elrorio.inet;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs (at FINE) the identification line the peer sent on a session.
 */
public class ResponseWriter {
    private static final Logger LOGGER = Logger.getLogger(ResponseWriter.class.getName());

    private final Session session;
    private final ProtocolVersion version;

    public ResponseWriter(Session session, ProtocolVersion version) {
        this.session = session;
        this.version = version;
    }

    public void write() {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.log(Level.FINE, session + " " + version);
    }
}
