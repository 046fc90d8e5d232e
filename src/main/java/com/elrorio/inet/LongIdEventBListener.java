package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface LongIdEventBListener extends EventHandler {

    void onLongIdEventB(LongIdEventB longIdEventB);
}
