package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.SearchCriteria;
import com.elrorio.inet.vfs.VirtualFile;

import java.util.Collection;

public interface SearchingEngine {

    void index(IndexKey indexKey, Collection<VirtualFile> files) throws SearchingEngine.EngineException;

    void add(IndexKey indexKey, Collection<VirtualFile> files) throws SearchingEngine.EngineException;

    void delete(IndexKey indexKey, VirtualFile file) throws SearchingEngine.EngineException;

    void delete(IndexKey indexKey) throws SearchingEngine.EngineException;

    Collection<String> search(IndexKey indexKey, SearchCriteria searchCriteria) throws SearchingEngine.EngineException;
}
