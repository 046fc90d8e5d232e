package com.elrorio.inet;

public class RequestFactory {
    private VersionRequests[] versionRequestss;

    public RequestFactory(VersionRequests[] versionRequestss) {
        this.versionRequestss = versionRequestss;
    }

    public PropertyRequest createPropertyRequest(int value) {
        return null;
    }

    public HostPortRequest createHostPortRequest(int value) {
        return null;
    }

    public NameLookup createNameLookup(int value) {
        return null;
    }
}
