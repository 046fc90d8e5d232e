package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NamedValueListener extends EventHandler {

    void onNamedValue(NamedValueEvent namedValueEvent);
}
