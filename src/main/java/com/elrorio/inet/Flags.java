package com.elrorio.inet;

/**
 * A flag the obfuscator left, read in dead-branch checks.
 */
public class Flags {

    public static boolean enabled;
}
