package com.elrorio.inet;

public interface DataRangeCommandListener {
    void onDataRangeCommand(DataRangeCommand dataRangeCommand);
}
