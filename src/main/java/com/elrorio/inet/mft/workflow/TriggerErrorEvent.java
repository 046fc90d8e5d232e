package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when an action of a trigger that allows error events has failed; triggers
 * can react to it.
 */
public class TriggerErrorEvent extends AbstractEvent {
    private final TriggerAction action;

    public TriggerErrorEvent(EventContext context, TriggerAction action) {
        super(context);
        Assert.notNull(action);
        this.action = action;
    }

    public String getTriggerName() {
        return action.getTriggerName();
    }

    public String getActionClass() {
        return action.getClass().getName();
    }

    public String getMessage() {
        return action.getResultMessage();
    }

    public TriggerErrorEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(TriggerErrorEvent event);
    }
}
