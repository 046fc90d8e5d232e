package com.elrorio.inet.mft.security;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Gives the address access service of a domain new rules.
 */
public class IPAccessRulesUpdateRequest extends AbstractEvent {

    private final IPAccessRule[] rules;

    public IPAccessRulesUpdateRequest(EventContext context, IPAccessRule[] rules) {
        super(context);
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public IPAccessRulesUpdateRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IPAccessRulesRequestHandler) handler).handle(this);
    }
}
