package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RangeVisitor extends EventHandler {

    void onRangeData(RangeDataCommand rangeDataCommand);
}
