package com.elrorio.inet.mft;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Counts the accounts of a domain's data store (the licence limits them).
 */
public class DomainLimitReader extends AbstractEvent {


    public DomainLimitReader(EventContext context) {
        super(context);
    }

    private int value;

    /** @return the number of accounts */
    public int getValue() {
        return value;
    }

    public void setAccountCount(int count) {
        value = count;
        setHandled();
    }

    public DomainLimitReader execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AccountCountHandler) handler).countAccounts(this);
    }
}
