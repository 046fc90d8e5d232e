package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a file has been sent by e-mail (as a download link).
 */
public class EmailFileSentEvent extends AbstractFileSystemEvent {

    private final long bytes;
    private final String recipient;

    public EmailFileSentEvent(EventContext domain, String username, Account account, VirtualFile file, long bytes, String recipient) {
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

    public EmailFileSentEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileSentEvent event);
    }
}
