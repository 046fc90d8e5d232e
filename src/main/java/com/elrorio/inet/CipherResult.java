package com.elrorio.inet;

/**
 * The MAC of one direction of an SSH transport, keyed for the connection: computed over the packet's
 * sequence number and its unencrypted bytes.
 */
public abstract class CipherResult {
    public abstract int getLength();

    public abstract byte[] compute(long sequence, byte[] packet, int offset, int length);
}
