package com.elrorio.inet;

public interface CommandVisitor2 {
    void onArgumentCommand(ArgumentCommand2 argumentCommand2);
}
