package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a file sent by e-mail has been downloaded by its recipient.
 */
public class EmailFileRetrievedEvent extends AbstractFileSystemEvent {

    private final long bytes;
    private final String recipient;

    public EmailFileRetrievedEvent(EventContext domain, String username, Account account, VirtualFile file, long bytes, String recipient) {
        super(domain, null, account, file, true);
        this.bytes = bytes;
        this.recipient = recipient;
    }

    public long getBytes() {
        return bytes;
    }

    public String getRecipient() {
        return recipient;
    }

    public EmailFileRetrievedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileRetrievedEvent event);
    }
}
