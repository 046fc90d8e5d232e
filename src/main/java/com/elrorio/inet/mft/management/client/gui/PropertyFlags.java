package com.elrorio.inet.mft.management.client.gui;

/** Flags the obfuscator left, read in dead-branch checks. */
public final class PropertyFlags {

    public static int mode;
}
