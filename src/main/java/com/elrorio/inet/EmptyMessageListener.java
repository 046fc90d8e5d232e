package com.elrorio.inet;

public interface EmptyMessageListener {
    void onEmptyMessage(EmptyMessage emptyMessage);
}
