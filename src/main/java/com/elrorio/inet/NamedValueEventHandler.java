package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NamedValueEventHandler extends EventHandler {

    void onNamedValue(NamedValueEvent2 namedValueEvent2);
}
