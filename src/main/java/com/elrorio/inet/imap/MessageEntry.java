package com.elrorio.inet.imap;

import com.elrorio.inet.MailMessage;

/**
 * A message fetched from an IMAP folder, with its number and the flags the server reported for it.
 */
public class MessageEntry {

    private final MailMessage message;

    private final int index;

    private final String flags;

    public MessageEntry(MailMessage message, int index, String flags) {
        this.message = message;
        this.index = index;
        this.flags = flags;
    }

    public MailMessage getMessage() {
        return message;
    }

    public int getIndex() {
        return index;
    }

    public String getFlags() {
        return flags;
    }
}
