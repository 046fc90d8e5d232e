package com.elrorio.inet.mft.subsystems.searching.lucene;

import java.io.InputStream;

/**
 * Extracts the text of a document of one format, for indexing.
 */
public interface ContentProvider {

    String getContent(InputStream inputStream) throws ProviderException;

    /**
     * Thrown when the text can't be extracted.
     */
    class ProviderException extends Exception {
        public ProviderException(Throwable cause) {
            super(cause);
        }
    }
}
