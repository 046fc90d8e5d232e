package com.elrorio.util.serialization;

import java.io.IOException;

/**
 * Persistent storage of a single value of the type {@code T}.
 */
public interface DataFile<T> {

    boolean writeAllowed();

    boolean readAllowed();

    void write(T data) throws IOException;

    T read() throws IOException;

}
