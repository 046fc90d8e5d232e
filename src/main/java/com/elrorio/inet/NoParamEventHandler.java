package com.elrorio.inet;

public interface NoParamEventHandler {
    void onNoParamEvent(NoParamEvent noParamEvent);

    default void visit(NoParamEvent2 noParamEvent2) {
    }
}
