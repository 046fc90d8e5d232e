package com.elrorio.inet.mft.management.server;

/**
 * Marks the licence service.
 */
public interface Flags2 {
}
