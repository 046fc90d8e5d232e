package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Data a channel request carries, written into the request.
 */
public interface WritableData {
    void writeTo(OutputStream out) throws IOException;
}
