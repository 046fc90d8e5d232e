package com.elrorio.inet.mft.management.client.gui;

/** Flags the obfuscator left, read in dead-branch checks. */
public final class GuiFlags {

    public static boolean singlePass;
    public static boolean EARLY_EXIT;
}
