package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores a value into a stream.
 */
public interface DataWriter<T> {

    /**
     * Writes the value and returns this writer.
     */
    DataWriter<T> write(T data, OutputStream stream) throws IOException;

}
