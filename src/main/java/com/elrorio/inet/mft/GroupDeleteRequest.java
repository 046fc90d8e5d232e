package com.elrorio.inet.mft;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks a domain's data store to delete a group (its accounts leave it).
 */
public class GroupDeleteRequest extends AbstractEvent {

    private final String groupName;

    public GroupDeleteRequest(EventContext context, String groupName) {
        super(context);
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public GroupDeleteRequest execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GroupDeleteHandler) handler).deleteGroup(this);
    }
}
