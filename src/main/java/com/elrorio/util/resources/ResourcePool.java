package com.elrorio.util.resources;

/** Keeps resources open for reuse. */
public interface ResourcePool {

    /**
     * @return an open resource after the descriptor, reused where the pool holds one
     * @throws Exception where the resource cannot be opened
     */
    Resource acquire(ResourceDescriptor descriptor) throws Exception;

    /** Gives a resource back to the pool. */
    void release(Resource resource);
}
