package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Follows the workflow actions the triggers run.
 */
public interface ActivityEventListener extends EventHandler {

    void handleActionExecuted(ActionExecutedEvent event);
}
