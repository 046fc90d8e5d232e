package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when an account exceeds its upload quota.
 */
public class FileUploadQuotaExceededEvent extends AbstractDomainEvent {

    private final long quota;
    private final String label;
    private final String login;

    public FileUploadQuotaExceededEvent(EventContext context, long quota, String label, String login) {
        super(context);
        this.quota = quota;
        this.label = label;
        this.login = login;
    }

    public long getQuota() {
        return quota;
    }

    public String getLabel() {
        return label;
    }

    public String getLogin() {
        return login;
    }

    public FileUploadQuotaExceededEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FileUploadQuotaExceededEvent event);
    }
}
