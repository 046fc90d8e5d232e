package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when its account templates have changed, so that the template service's
 * descriptor is saved again.
 */
public class ProcessEvent extends AbstractDomainEvent {

    public ProcessEvent(EventContext domain) {
        super(domain);
    }

    public ProcessEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ProcessEventHandler) handler).onProcess(this);
    }
}
