package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ShellRoute {
    public static EventHandler instance() {
        return null;
    }
}
