package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when its log file has been rotated.
 */
public class LogRotatedEvent extends AbstractDomainEvent {

    private final String oldPath;
    private final String newPath;

    public LogRotatedEvent(EventContext context, String oldPath, String newPath) {
        super(context);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public LogRotatedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(LogRotatedEvent event);
    }
}
