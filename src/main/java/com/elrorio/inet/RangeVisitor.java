package com.elrorio.inet;

public interface RangeVisitor {
    void onRangeData(RangeDataCommand rangeDataCommand);
}
