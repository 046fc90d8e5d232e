package com.elrorio.inet.mft.common;

/**
 * Marks a service the application holds for all domains.
 */
public interface Flags2 {
}
