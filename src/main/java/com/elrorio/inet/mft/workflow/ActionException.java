package com.elrorio.inet.mft.workflow;

/**
 * Thrown when an action fails; carries the action.
 */
public class ActionException extends Exception {
    private final TriggerAction action;

    public ActionException(Throwable cause, TriggerAction action) {
        super(cause);
        this.action = action;
    }

    public TriggerAction getAction() {
        return action;
    }
}
