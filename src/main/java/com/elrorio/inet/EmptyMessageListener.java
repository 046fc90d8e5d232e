package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface EmptyMessageListener extends EventHandler {

    void onEmptyMessage(EmptyMessage emptyMessage);
}
