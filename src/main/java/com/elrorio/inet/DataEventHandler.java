package com.elrorio.inet;

public interface DataEventHandler {
    void onDataEvent(DataEvent dataEvent);
}
