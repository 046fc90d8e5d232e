package com.elrorio.inet.ftp;

/**
 * Hears what the SMTP client does.
 */
public interface FtpListener extends java.util.EventListener {

    void commandSent(CommandSentEvent event);

    void connected(ConnectedEvent event);

    void disconnected(DisconnectedEvent event);

    void responseReceived(ResponseReceivedEvent event);
}
