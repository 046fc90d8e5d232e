package com.elrorio.inet;

public class RuntimeFlags {
    public static int state;
}
