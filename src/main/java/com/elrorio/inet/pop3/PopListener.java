package com.elrorio.inet.pop3;

/**
 * Hears what a POP3 client does.
 */
public interface PopListener extends java.util.EventListener {

    void commandSent(PopCommandEvent event);

    void connected(PopConnectedEvent event);

    void disconnected(PopDisconnectedEvent event);

    void progress(PopProgressEvent event);

    void messageRetrieved(PopMessageEvent event);

    void statusReceived(PopStatusEvent event);
}
