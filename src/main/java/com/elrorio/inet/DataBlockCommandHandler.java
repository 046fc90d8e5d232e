package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataBlockCommandHandler extends EventHandler {

    void handle(DataBlockCommand dataBlockCommand);
}
