package com.elrorio.inet.mft.management.client.gui.keystore;

/** Flags the obfuscator left, read in dead-branch checks. */
public final class KeystoreState {

    public static boolean active;
}
