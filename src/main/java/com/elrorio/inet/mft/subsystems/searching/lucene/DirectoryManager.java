package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.mft.subsystems.searching.IndexKey;

import java.io.IOException;

import org.apache.lucene.store.Directory;

/**
 * Keeps the Lucene directory of each search index.
 */
public interface DirectoryManager {

    Directory getDirectory(IndexKey key) throws IOException;

    void deleteDirectory(IndexKey key) throws IOException;
}
