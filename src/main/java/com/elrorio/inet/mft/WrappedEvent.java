package com.elrorio.inet.mft;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Replays a log record into the logs of a domain.
 */
public class WrappedEvent extends AbstractEvent {

    private final FileMetadata metadata;

    public WrappedEvent(EventContext context, FileMetadata metadata) {
        super(context);
        this.metadata = metadata;
    }

    public FileMetadata getMetadata() {
        return metadata;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public WrappedEvent process() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((MessageSink) handler).relayEvent(this);
    }
}
