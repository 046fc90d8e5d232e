package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the licence for the key the applet user interface is given.
 */
public class GetAppletLicenseKeyRequest extends AbstractEvent {
    private String licenseKey;

    public GetAppletLicenseKeyRequest(EventContext context) {
        super(context);
    }

    public GetAppletLicenseKeyRequest fire() {
        iterateHandlers();
        return this;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetAppletLicenseKeyRequest request);
    }
}
