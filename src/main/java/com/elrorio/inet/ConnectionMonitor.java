package com.elrorio.inet;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs (at FINE) each message a session of the SSH transport sends and receives.
 */
public class ConnectionMonitor implements MessageHandler, ChannelEventListener, MessageEventListener {
    private final Logger logger;

    public ConnectionMonitor(String loggerName) {
        this.logger = Logger.getLogger(loggerName);
    }

    public void handle(BindEvent event) {
        event.getSession().bind(MessageSentEvent.class, this);
        event.getSession().bind(MessageReceivedEvent.class, this);
    }

    public void handle(MessageSentEvent event) {
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "> " + event.getMessage());
    }

    public void handle(MessageReceivedEvent event) {
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "< " + event.getMessage());
    }
}
