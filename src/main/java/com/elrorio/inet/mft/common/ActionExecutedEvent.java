package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.workflow.TriggerAction;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when a trigger has run one of its actions (for the actions whose runs
 * are logged).
 */
public class ActionExecutedEvent extends AbstractDomainEvent {

    private final TriggerAction action;

    public ActionExecutedEvent(EventContext context, TriggerAction action) {
        super(context);
        Assert.notNull(action);
        this.action = action;
    }

    public boolean isSuccess() {
        return action.isSuccess();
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

    /** @return the address of the server the action ran on */
    public String getIP() {
        try {
            return java.net.InetAddress.getLocalHost().getHostAddress();
        } catch (java.net.UnknownHostException e) {
            return "";
        }
    }

    public ActionExecutedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ActivityEventListener) handler).handleActionExecuted(this);
    }
}
