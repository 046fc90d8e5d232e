package com.elrorio.inet.listing;

/**
 * The control connection of an FTP client was found lost.
 */
public class DisconnectEntry extends ListingItem {

    private final String host;

    public DisconnectEntry(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.onDisconnect(this);
    }
}
