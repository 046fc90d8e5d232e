package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when its data store has saved a group.
 */
public class GroupUpdatedEvent extends AbstractDomainEvent {

    private final Group group;

    public GroupUpdatedEvent(EventContext domain, Group group) {
        super(domain);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public GroupUpdatedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GroupEventHandler) handler).handle(this);
    }
}
