package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles {@link NoParamEvent} and {@link NoParamEvent2}: a handler overrides the method of each one it is bound to. */
public interface NoParamEventHandler extends EventHandler {

    default void onNoParamEvent(NoParamEvent noParamEvent) {
    }

    default void visit(NoParamEvent2 noParamEvent2) {
    }
}
