package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks a domain's statistics service for a copy of its figures.
 */
public class DataFormatException extends AbstractDomainEvent {

    private final boolean success;
    private final long bytes;
    private Statistics statistics;

    public DataFormatException(EventContext domain) {
        this(domain, false, 0L);
    }

    public DataFormatException(EventContext domain, boolean success, long bytes) {
        super(domain);
        this.success = success;
        this.bytes = bytes;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getBytes() {
        return bytes;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
        setHandled();
    }

    public DataFormatException fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DataFormatException event);
    }
}
