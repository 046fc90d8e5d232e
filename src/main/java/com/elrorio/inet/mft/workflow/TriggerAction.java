package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * An action a trigger runs, with the outcome of its last run.
 */
public interface TriggerAction {

    void execute(EventContext domain, String triggerName) throws ActionException;

    boolean isLogAction();

    boolean isSuccess();

    String getTriggerName();

    String getResultMessage();
}
