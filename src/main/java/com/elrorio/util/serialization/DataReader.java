package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;

/**
 * Restores a value from a stream.
 */
public interface DataReader<T> {

    T read(InputStream stream) throws IOException;

}
