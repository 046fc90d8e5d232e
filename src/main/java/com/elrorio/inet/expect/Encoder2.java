package com.elrorio.inet.expect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes one kind of terminal mode ({@link Filter2}): its opcode, then its value.
 */
public interface Encoder2 {

    /** The opcode of the mode. */
    int getId();

    /** The {@link Filter2} class this encoder writes. */
    Class getMessageClass();

    /** Writes the opcode and the value of the mode. */
    void encode(Filter2 mode, OutputStream out) throws IOException;

    /** Reads the value of the mode, its opcode being read already. */
    Filter2 decode(InputStream in) throws IOException;
}
