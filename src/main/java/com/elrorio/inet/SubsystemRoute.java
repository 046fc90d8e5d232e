package com.elrorio.inet;

public class SubsystemRoute {
    public static Object instance() {
        return null;
    }
}
