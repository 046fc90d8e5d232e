/*
 * Contract for a search backend that keeps one index for each IndexKey over a set of virtual
 * files. The index, add and delete methods change what is stored for a key. search returns
 * matching strings for a Query2, and each method reports failure by wrapping the cause in
 * EngineException.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query2;
import com.elrorio.inet.vfs.VirtualFile;

import java.util.Collection;

public interface SearchingEngine {

    void index(IndexKey indexKey, Collection<VirtualFile> files) throws SearchingEngine.EngineException;

    void add(IndexKey indexKey, Collection<VirtualFile> files) throws SearchingEngine.EngineException;

    void delete(IndexKey indexKey, VirtualFile file) throws SearchingEngine.EngineException;

    void delete(IndexKey indexKey) throws SearchingEngine.EngineException;

    Collection<String> search(IndexKey indexKey, Query2 searchCriteria) throws SearchingEngine.EngineException;

    /**
     * Thrown when the engine fails to index or search.
     */
    class EngineException extends Exception {
        /**
         * Keeps the underlying failure as the cause, so its stack trace stays available to whoever
         * catches this.
         */
        public EngineException(Throwable cause) {
            super(cause);
        }
    }
}
