package com.elrorio.util.serialization;

/**
 * Reads and writes values of one type.
 */
public interface DataCodec<T> extends DataReader<T>, DataWriter<T> {
}
