package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Tells the panels of a domain that its groups changed. */
public final class GroupsChangedEvent extends AbstractEvent {

    private final String domain;

    public GroupsChangedEvent(EventContext context, String domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GroupsListener) handler).onGroupsChanged(this);
    }
}
