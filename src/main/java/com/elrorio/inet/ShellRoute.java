package com.elrorio.inet;

public class ShellRoute {
    public static Object instance() {
        return null;
    }
}
