package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataVisitor extends EventHandler {

    void onOffsetData(OffsetDataCommand offsetDataCommand);
}
