package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventContext;

/**
 * An address blocked for a time: once the time is over it is unblocked.
 */
class ExpiringIpBlock {

    private final String address;
    private final long expiryTime;

    ExpiringIpBlock(String address, long duration, AccessMarker marker) {
        this.address = address;
        this.expiryTime = System.currentTimeMillis() + duration;
    }

    public boolean isExpired() {
        return expiryTime <= System.currentTimeMillis();
    }

    public void dispatch(EventContext context) {
        new IPUnblockRequest(context, address).execute();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExpiringIpBlock && address.equals(((ExpiringIpBlock) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
