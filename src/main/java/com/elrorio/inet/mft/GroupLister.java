package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Collects all the groups of a domain's data store.
 */
public class GroupLister extends AbstractEvent {


    public GroupLister(EventContext context) {
        super(context);
    }

    private Group[] groups = new Group[0];

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        this.groups = groups;
        setHandled();
    }

    public GroupLister execute() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GroupListHandler) handler).loadAllGroups(this);
    }
}
