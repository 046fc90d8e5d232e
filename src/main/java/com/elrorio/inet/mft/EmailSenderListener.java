package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * The server's e-mail service: it sends the messages the domains ask it to.
 */
public interface EmailSenderListener extends EventHandler {
    void onSendEmail(EmailSender sender);
}
