package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class SubsystemRoute {
    public static EventHandler instance() {
        return null;
    }
}
