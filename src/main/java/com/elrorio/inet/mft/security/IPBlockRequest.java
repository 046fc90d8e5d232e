package com.elrorio.inet.mft.security;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the address access service of a domain to deny an address (the reason is kept with the rule).
 */
public class IPBlockRequest extends AbstractEvent {

    private final String addressMask;
    private final String reason;

    public IPBlockRequest(EventContext context, String addressMask, String reason) {
        super(context);
        this.addressMask = addressMask;
        this.reason = reason;
    }

    public String getAddressMask() {
        return addressMask;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public IPBlockRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IPBlockRequestHandler) handler).handle(this);
    }
}
