package com.elrorio.inet.mft;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a record could not be written to its database log.
 */
public class MessageIo extends AbstractEvent {

    private final FileMetadata record;

    public MessageIo(EventContext context, FileMetadata record) {
        super(context);
        this.record = record;
    }

    public FileMetadata getRecord() {
        return record;
    }

    public interface Handler extends EventHandler {
        void handle(MessageIo event);
    }

    public MessageIo fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
