package com.elrorio.inet.mft.management.client.gui;

/** A certificate or public key of the key store panel. */
public interface KeyStoreEntry {

    String getAlias();
}
