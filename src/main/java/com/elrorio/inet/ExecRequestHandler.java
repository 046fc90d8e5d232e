package com.elrorio.inet;

public interface ExecRequestHandler {
    void handle(ExecRequest execRequest);
}
