package com.elrorio.inet;

public interface ParameterizedEventHandler {
    void handle(ParameterizedEvent parameterizedEvent);
}
