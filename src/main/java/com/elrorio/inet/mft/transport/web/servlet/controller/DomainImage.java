package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.util.Assert;

/**
 * An image of a domain's web pages. The images change only with the configuration, so they
 * count as modified when the server started.
 */
class DomainImage {
    private static final long LAST_MODIFIED = System.currentTimeMillis();

    private final String name;
    private final byte[] data;

    DomainImage(String name, byte[] data) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(data);
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    public long getLastModified() {
        return LAST_MODIFIED;
    }
}
