package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventVisitor extends EventHandler {

    void visit(DataEvent2 dataEvent2);
}
