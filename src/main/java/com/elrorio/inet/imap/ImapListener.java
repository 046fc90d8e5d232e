package com.elrorio.inet.imap;

/**
 * Hears what an IMAP client does.
 */
public interface ImapListener extends java.util.EventListener {

    void commandSent(CommandSentEvent event);

    void responseReceived(ResponseEvent event);

    void disconnected(DisconnectEvent event);

    void progress(ProgressEvent event);

    void messageReceived(MessageReceivedEvent event);

    void replyReceived(ReplyEvent event);
}
