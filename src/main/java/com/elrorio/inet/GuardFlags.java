package com.elrorio.inet;

public class GuardFlags {
    /** Left by the obfuscator; read in dead-branch checks. */
    public static int resourceGuard;
}
