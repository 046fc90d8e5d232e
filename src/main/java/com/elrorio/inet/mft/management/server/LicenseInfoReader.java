package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the licence service for the licence in force.
 */
public class LicenseInfoReader extends AbstractEvent {


    public LicenseInfoReader(EventContext context) {
        super(context);
    }

    private LicenseInfo license;

    public LicenseInfo getLicenseInfo() {
        return license;
    }

    public void setLicense(LicenseInfo license) {
        this.license = license;
        setHandled();
    }

    public LicenseInfoReader execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((LicenseProvider) handler).provideLicense(this);
    }
}
