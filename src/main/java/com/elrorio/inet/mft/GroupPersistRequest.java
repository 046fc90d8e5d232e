package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks a domain's data store to save a group (adding it where it is new).
 */
public class GroupPersistRequest extends AbstractEvent {

    private final Group group;

    public GroupPersistRequest(EventContext context, Group group) {
        super(context);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public GroupPersistRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SessionEventHandler) handler).onSession(this);
    }
}
