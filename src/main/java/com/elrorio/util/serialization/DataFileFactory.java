package com.elrorio.util.serialization;

/**
 * Creates the {@link DataFile} kept under a name.
 */
public interface DataFileFactory<T> {

    DataFile<T> create(String name) throws DataFileFactory.CreationException;

    /**
     * Thrown when a file can't be created.
     */
    class CreationException extends Exception {

        public CreationException(String message) {
            super(message);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }

    }

}
