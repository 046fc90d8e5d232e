package com.elrorio.inet;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs (at FINE) the identification line the server sent on a session.
 */
public class GreetingWriter {
    private static final Logger LOGGER = Logger.getLogger(GreetingWriter.class.getName());

    private final Session session;
    private final ProtocolVersion version;

    public GreetingWriter(Session session, ProtocolVersion version) {
        this.session = session;
        this.version = version;
    }

    public void write() {
        if (LOGGER.isLoggable(Level.FINE)) LOGGER.log(Level.FINE, session + " " + version);
    }
}
