package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * A group of accounts: the virtual files mapped for all its members.
 */
public class Group {

    private final String name;
    private VirtualFileDescriptor[] resources;

    public Group(String name, VirtualFileDescriptor[] resources) {
        Assert.notNull(name);
        Assert.notNull(resources);
        this.name = name;
        this.resources = resources;
    }

    public String getName() {
        return name;
    }

    public VirtualFileDescriptor[] getResources() {
        return resources;
    }

    public String toString() {
        return name;
    }
}
