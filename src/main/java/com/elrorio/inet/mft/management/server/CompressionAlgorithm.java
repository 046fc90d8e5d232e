package com.elrorio.inet.mft.management.server;

/**
 * Gives the SSH server the compression algorithm of a name, for each new connection.
 */
interface CompressionAlgorithm {
    Object create();
}
