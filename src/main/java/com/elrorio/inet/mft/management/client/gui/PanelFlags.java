package com.elrorio.inet.mft.management.client.gui;

/** Flags the obfuscator left, read in dead-branch checks. */
public final class PanelFlags {

    public static int mode;
}
