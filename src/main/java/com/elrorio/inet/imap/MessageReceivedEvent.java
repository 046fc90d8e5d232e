package com.elrorio.inet.imap;

import com.elrorio.inet.MailMessage;

/**
 * A message the IMAP client fetched.
 */
public class MessageReceivedEvent extends java.util.EventObject {

    private final MailMessage message;

    public MessageReceivedEvent(Object source, MailMessage message) {
        super(source);
        this.message = message;
    }

    public MailMessage getMessage() {
        return message;
    }
}
