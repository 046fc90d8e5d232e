package com.elrorio.inet.pop3;

import com.elrorio.inet.MailMessage;

/**
 * A message the POP3 client retrieved.
 */
public class PopMessageEvent extends java.util.EventObject {

    private final MailMessage message;

    public PopMessageEvent(Object source, MailMessage message) {
        super(source);
        this.message = message;
    }

    public MailMessage getMessage() {
        return message;
    }
}
