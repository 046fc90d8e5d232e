package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when its data store has deleted a group.
 */
public class GroupDeletedEvent extends AbstractDomainEvent {

    private final Group group;

    public GroupDeletedEvent(EventContext domain, Group group) {
        super(domain);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public GroupDeletedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FileEventHandler) handler).handle(this);
    }
}
