package com.elrorio.inet.mft.security;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the address access service of a domain for its rules.
 */
public class IPAccessRulesRequest extends AbstractEvent {


    public IPAccessRulesRequest(EventContext context) {
        super(context);
    }

    private IPAccessRule[] rules;

    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        this.rules = rules;
        setHandled();
    }

    public IPAccessRulesRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IPAccessRulesRequestHandler) handler).handle(this);
    }
}
