package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Reads the e-mail settings a domain's web transfers use from the server's e-mail service.
 */
public class EmailServiceConfig extends AbstractEvent {

    private String sender;
    private LinkExpiresRange linkExpiresRange;
    private boolean enableAdHocTransfer;
    private boolean enablePasswordProtection;

    public EmailServiceConfig(EventContext domain) {
        super(domain);
    }

    public void setSender(String sender) {
        this.sender = sender;
        setHandled();
    }

    public void setLinkExpiresRange(LinkExpiresRange linkExpiresRange) {
        this.linkExpiresRange = linkExpiresRange;
    }

    public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
        this.enableAdHocTransfer = enableAdHocTransfer;
    }

    public void setEnablePasswordProtection(boolean enablePasswordProtection) {
        this.enablePasswordProtection = enablePasswordProtection;
    }

    /** @throws HandleException where the server has no e-mail service */
    public EmailServiceConfig getConfig() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    public String getFromAddress() {
        return sender;
    }

    public LinkExpiresRange getLinkExpiresRange() {
        return linkExpiresRange;
    }

    /** @return whether ad hoc transfers by e-mail are enabled */
    public boolean isEnabled() {
        return enableAdHocTransfer;
    }

    public boolean isPasswordProtectionEnabled() {
        return enablePasswordProtection;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((EventContext2) handler).writeConfiguration(this);
    }
}
