package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandVisitor2 extends EventHandler {

    void onArgumentCommand(ArgumentCommand2 argumentCommand2);
}
