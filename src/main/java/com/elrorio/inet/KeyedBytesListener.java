package com.elrorio.inet;

public interface KeyedBytesListener {
    void onKeyedBytes(KeyedBytesEvent keyedBytesEvent);
}
