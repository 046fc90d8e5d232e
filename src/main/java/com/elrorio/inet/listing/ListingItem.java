package com.elrorio.inet.listing;

import java.util.EventObject;

/**
 * Something an FTP client did (connected, changed directory, made or removed a directory,
 * transferred a file...), handed to each {@link FtpListener} of the client.
 */
public abstract class ListingItem extends EventObject {

    public ListingItem(Object source) {
        super(source);
    }

    /**
     * Hands this event to the listener's method for its kind.
     */
    public abstract void accept(FtpListener listener);
}
