package com.elrorio.util.serialization;

import java.io.IOException;

/**
 * Source of text lines.
 *
 * @see LineInputStream
 */
public interface LineReader {

    /**
     * Returns the next line, or {@code null} when there are no more lines.
     */
    String read() throws IOException;

    void close();

}
