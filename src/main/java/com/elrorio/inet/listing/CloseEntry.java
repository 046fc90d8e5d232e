package com.elrorio.inet.listing;

import java.util.Enumeration;

/**
 * A directory listing was read: its entries.
 */
public class CloseEntry extends ListingItem {

    private final Enumeration entries;

    public CloseEntry(Object source, Enumeration entries) {
        super(source);
        this.entries = entries;
    }

    public Enumeration getEntries() {
        return entries;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.onClose(this);
    }
}
