package com.elrorio.inet;

public class RequestFactory {
    private VersionRequests[] versionRequestss;

    public RequestFactory(VersionRequests[] versionRequestss) {
        this.versionRequestss = versionRequestss;
    }
}
