package com.elrorio.inet;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs (at INFO) each session the SSH transport starts on, with the peer's address.
 */
public class ConnectionLogger implements MessageHandler {
    private final Logger logger;

    public ConnectionLogger(String loggerName) {
        this.logger = Logger.getLogger(loggerName);
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();
        if (logger.isLoggable(Level.INFO) && session.getConnection() != null) {
            logger.log(Level.INFO, session.getConnection().getRemoteAddress() + ':' + session.getConnection().getRemotePort());
        }
    }
}
