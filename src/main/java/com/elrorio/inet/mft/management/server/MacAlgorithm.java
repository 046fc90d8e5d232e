package com.elrorio.inet.mft.management.server;

/**
 * Gives the SSH server the mac algorithm of a name, for each new connection.
 */
interface MacAlgorithm {
    Object create();
}
