package com.elrorio.util.resources;

/** Describes a resource (a connection to a remote file server, for instance) that a pool keeps open. */
public interface ResourceDescriptor {

    String getName();

    /** @return how long (ms) the resource may be kept after it was opened, null for no limit */
    Long getTimeToLive();
}
