package com.elrorio.inet;

public interface ShellRequestHandler {
    void handle(ShellRequest shellRequest);
}
