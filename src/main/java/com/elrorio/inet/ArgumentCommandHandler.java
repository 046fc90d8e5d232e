package com.elrorio.inet;

public interface ArgumentCommandHandler {
    void handle(ArgumentCommand argumentCommand);
}
