package com.elrorio.inet.events;

import java.util.Enumeration;

/**
 * A directory listing was read: its entries.
 */
public class ListingEvent extends BaseEvent {

    private final Enumeration entries;

    public ListingEvent(Object source, Enumeration entries) {
        super(source);
        this.entries = entries;
    }

    public Enumeration getEntries() {
        return entries;
    }

    /** The source of the listing, as text. */
    public String getName() {
        return String.valueOf(getSource());
    }

    @Override
    public void accept(EventVisitor visitor) {
        visitor.onListing(this);
    }
}
