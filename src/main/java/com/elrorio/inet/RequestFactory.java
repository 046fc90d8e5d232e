package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Makes the requests of the file protocol version a session agreed on: those of the highest
 * version it knows that is not above it.
 */
public class RequestFactory {
    private final VersionRequests[] versionRequests;

    public RequestFactory(VersionRequests[] versionRequests) {
        Assert.isTrue(versionRequests.length > 0, String.valueOf(versionRequests.length));
        this.versionRequests = versionRequests;
    }

    public PropertyRequest createPropertyRequest(int version) {
        return forVersion(version).createPropertyRequest();
    }

    public HostPortRequest createHostPortRequest(int version) {
        return forVersion(version).createHostPortRequest();
    }

    public NameLookup createNameLookup(int version) {
        return forVersion(version).createNameLookup();
    }

    private VersionRequests forVersion(int version) {
        VersionRequests chosen = versionRequests[0];
        for (int i = 0; i < versionRequests.length; i++) {
            int known = versionRequests[i].getVersion();
            if (known <= version && known >= chosen.getVersion()) {
                chosen = versionRequests[i];
            }
        }
        return chosen;
    }
}
