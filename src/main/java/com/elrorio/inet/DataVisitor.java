package com.elrorio.inet;

public interface DataVisitor {
    void onOffsetData(OffsetDataCommand offsetDataCommand);
}
