package com.elrorio.inet.mft.management.server;

/**
 * Gives the SSH server the cipher algorithm of a name, for each new connection.
 */
interface CipherAlgorithm {
    Object create();
}
