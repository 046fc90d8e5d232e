package com.elrorio.util.resources;

/** A resource opened after a {@link ResourceDescriptor}, kept in a {@link ResourcePool}. */
public interface Resource {

    ResourceDescriptor getDescriptor();

    void close();

    boolean isClosed();

    /** @return whether its time to live is over */
    boolean isExpired();
}
