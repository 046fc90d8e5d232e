package com.elrorio.inet.listing;

/**
 * A reply an FTP client read.
 */
public class ResponseReceivedEvent extends ListingItem {

    private final String response;

    public ResponseReceivedEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.onTimeout(this);
    }
}
