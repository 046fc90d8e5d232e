package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.inet.mft.common.EmailBuilder;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the server's e-mail service to send a message with the mail server it is set up with.
 */
public class EmailSender extends AbstractEvent {

    private final String sender;
    private final String recipient;
    private final String subject;
    private final String body;

    public EmailSender(EventContext domain, String sender, String recipient, String subject, String body) {
        super(domain);
        Assert.notNull(recipient);
        this.sender = sender;
        this.recipient = recipient;
        this.subject = subject != null ? subject : "";
        this.body = body != null ? body : "";
    }

    public EmailSender(EmailBuilder builder) {
        this(builder.getDomain(), builder.getSender(), builder.getRecipient(), builder.getSubject(), builder.getBody());
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /** @throws HandleException where no e-mail service sent the message */
    public EmailSender send() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((EmailSenderListener) handler).onSendEmail(this);
    }
}
