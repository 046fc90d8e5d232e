package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.vfs.VirtualFile;

/**
 * Extracts the text of the files whose format it supports, for indexing.
 */
public interface FileContentProvider {

    boolean supports(VirtualFile file);

    String getContent(VirtualFile file) throws ProviderException;

    /**
     * Thrown when the text of a file can't be extracted.
     */
    class ProviderException extends Exception {
        public ProviderException(Throwable cause) {
            super(cause);
        }
    }
}
