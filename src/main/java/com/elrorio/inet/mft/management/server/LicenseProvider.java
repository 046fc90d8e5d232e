package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The licence service: it tells the licence.
 */
public interface LicenseProvider extends EventHandler {
    void provideLicense(LicenseInfoReader reader);
}
