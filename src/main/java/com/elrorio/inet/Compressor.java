package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The compression of one direction of an SSH transport: turns a packet payload into what is sent
 * (or what was received into the payload) and writes it to the stream.
 */
public interface Compressor {
    void compress(byte[] data, int offset, int length, OutputStream out) throws IOException;
}
