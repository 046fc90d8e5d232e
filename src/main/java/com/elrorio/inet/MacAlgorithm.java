package com.elrorio.inet;

/**
 * A compression algorithm of the SSH transport: the compressor of the outgoing and of the incoming
 * direction of a connection.
 */
public interface MacAlgorithm {
    Compressor createLocal();

    Compressor createRemote();
}
