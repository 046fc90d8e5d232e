package com.elrorio.inet.security;

import com.elrorio.inet.expect.DataWriter2;

import java.io.OutputStream;

/**
 * The writers a packet writer hands each packet's header to before it frames the packet itself
 * (see {@code client.MessageWriter}): the framing is done on the writer's own buffer, so the
 * header written here goes nowhere.
 */
public class MessageContext {
    public DataWriter2 next() {
        return new DataWriter2(OutputStream.nullOutputStream(), false);
    }
}
