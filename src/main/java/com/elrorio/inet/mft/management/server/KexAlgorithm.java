package com.elrorio.inet.mft.management.server;

/**
 * Gives the SSH server the kex algorithm of a name, for each new connection.
 */
interface KexAlgorithm {
    Object create();
}
