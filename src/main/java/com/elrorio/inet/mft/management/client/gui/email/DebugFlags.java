package com.elrorio.inet.mft.management.client.gui.email;

/** Flags the obfuscator left, read in dead-branch checks. */
public final class DebugFlags {

    public static boolean enabled;
}
