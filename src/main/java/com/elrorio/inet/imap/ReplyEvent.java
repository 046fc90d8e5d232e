package com.elrorio.inet.imap;

/**
 * A tagged reply the IMAP server sent.
 */
public class ReplyEvent extends java.util.EventObject {

    private final String reply;

    public ReplyEvent(Object source, String reply) {
        super(source);
        this.reply = reply;
    }

    public String getReply() {
        return reply;
    }
}
