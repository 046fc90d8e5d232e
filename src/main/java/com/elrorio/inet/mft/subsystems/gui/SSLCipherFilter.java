package com.elrorio.inet.mft.subsystems.gui;

/** Picks, of the SSL cipher suites given, those a security level allows. */
public interface SSLCipherFilter {

    String[] apply(String[] ciphers);
}
