package com.elrorio.inet;

public interface StringParamHandler {
    void handle(Object value);
}
