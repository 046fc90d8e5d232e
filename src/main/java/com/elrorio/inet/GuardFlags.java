package com.elrorio.inet;

public class GuardFlags {
    public int resourceGuard;
}
