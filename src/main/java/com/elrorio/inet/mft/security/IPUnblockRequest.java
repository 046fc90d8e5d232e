package com.elrorio.inet.mft.security;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the address access service of a domain to lift the block of an address.
 */
public class IPUnblockRequest extends AbstractEvent {

    private final String addressMask;

    public IPUnblockRequest(EventContext context, String addressMask) {
        super(context);
        this.addressMask = addressMask;
    }

    public String getAddressMask() {
        return addressMask;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public IPUnblockRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IPUnblockRequestHandler) handler).handle(this);
    }
}
