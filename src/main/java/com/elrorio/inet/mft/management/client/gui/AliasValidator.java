package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks whether a service of an open domain uses a key. */
public final class AliasValidator extends AbstractEvent {

    private final String alias;
    private String domainName;

    public AliasValidator(EventContext context, String alias) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
    }

    /** @return the key alias asked about */
    public String getHost() {
        return alias;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
        setHandled();
    }

    public AliasValidator validate() {
        iterateHandlers();
        return this;
    }

    /** @return the name of the domain whose service uses the key, or null where none does */
    public String getMessage() {
        return domainName;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (!isHandled()) ((DomainSettingsEditor) handler).onServiceLookup(this);
    }
}
