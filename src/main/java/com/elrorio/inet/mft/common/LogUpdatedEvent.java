package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a record has been written to its log.
 */
public class LogUpdatedEvent extends AbstractDomainEvent {

    private final FileMetadata record;

    public LogUpdatedEvent(EventContext context, FileMetadata record) {
        super(context);
        this.record = record;
    }

    public FileMetadata getRecord() {
        return record;
    }

    public LogUpdatedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(LogUpdatedEvent event);
    }
}
