package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface LongIdEventAListener extends EventHandler {

    void onLongIdEventA(LongIdEventA longIdEventA);
}
