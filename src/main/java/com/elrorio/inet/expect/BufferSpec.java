package com.elrorio.inet.expect;

/**
 * The sizes a transfer reads and writes in: the block a request asks for and the buffer a
 * read or write goes through.
 */
public interface BufferSpec {

    long getBlockSize();

    int getBufferSize();
}
