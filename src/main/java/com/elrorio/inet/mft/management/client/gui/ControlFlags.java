package com.elrorio.inet.mft.management.client.gui;

/** Flags the obfuscator left, read in dead-branch checks. */
public final class ControlFlags {

    public static int value;
    public static int mode;
}
