package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ExecRoute {
    public static EventHandler instance() {
        return null;
    }
}
