package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataRangeCommandListener extends EventHandler {

    void onDataRangeCommand(DataRangeCommand dataRangeCommand);
}
