package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferQueue extends EventHandler {

    void visit(NameParamEvent nameParamEvent);
}
