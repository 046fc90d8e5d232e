package com.elrorio.inet;

/**
 * The requests a file protocol version makes (see {@link RequestFactory}): the versions up to 3
 * carry them alike.
 */
public class VersionRequests {
    private final int version;

    protected VersionRequests(int version) {
        this.version = version;
    }

    /** @return the protocol version these requests are for */
    public int getVersion() {
        return version;
    }

    public PropertyRequest createPropertyRequest() {
        return new PropertyRequest();
    }

    public HostPortRequest createHostPortRequest() {
        return new HostPortRequest();
    }

    public NameLookup createNameLookup() {
        return new NameLookup();
    }
}
