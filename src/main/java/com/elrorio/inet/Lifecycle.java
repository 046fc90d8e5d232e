package com.elrorio.inet;

public interface Lifecycle {
    void handle(NoParamEvent3 noParamEvent3);
}
