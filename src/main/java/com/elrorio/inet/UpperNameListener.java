package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface UpperNameListener extends EventHandler {

    void onUpperName(UpperNameEvent upperNameEvent);
}
