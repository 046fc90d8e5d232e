package com.elrorio.inet;

public class ExecRoute {
    public static Object instance() {
        return null;
    }
}
