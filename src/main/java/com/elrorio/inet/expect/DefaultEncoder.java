package com.elrorio.inet.expect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes the echo mode ({@link CompressionFilter}): opcode 53, then 1 or 0 as a 32-bit value.
 */
public final class DefaultEncoder implements Encoder2 {

    private static final int ECHO = 53;

    public int getId() {
        return ECHO;
    }

    public Class getMessageClass() {
        return CompressionFilter.class;
    }

    public void encode(Filter2 mode, OutputStream out) throws IOException {
        DataWriter2 writer = new DataWriter2(out, false);
        writer.writeByte(ECHO);
        writer.writeInt(((CompressionFilter) mode).isEnabled() ? 1 : 0);
    }

    public Filter2 decode(InputStream in) throws IOException {
        return new CompressionFilter(new DataSource2(in).readInt() != 0);
    }
}
