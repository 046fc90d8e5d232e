package com.elrorio.inet.mft.security;

/**
 * Marks the services that guard a domain's addresses.
 */
public interface Flags2 {
}
