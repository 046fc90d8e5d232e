package com.elrorio.inet.mft.common;

/**
 * A domain service whose figures the management client reads (the statistics service).
 */
public interface ManagedService extends DataFormatException.Handler {
}
