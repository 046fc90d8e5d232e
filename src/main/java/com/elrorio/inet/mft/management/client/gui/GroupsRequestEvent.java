package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks the open group list of a domain for its groups. */
public final class GroupsRequestEvent extends AbstractEvent {

    private final String domain;
    private Group[] groups;

    public GroupsRequestEvent(EventContext context, String domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        this.groups = groups;
        setHandled();
    }

    public GroupsRequestEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (!isHandled()) ((GroupsPanelAware) handler).onGroupsRequested(this);
    }
}
