package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.api.GroupListRequest;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

/** Loads the groups of a domain. */
final class GroupLoader extends ActionTask {

    public GroupLoader(EventContext context, String domain) {
        super(context, "", new GroupListRequest(context, domain));
    }

    public GroupLoader load() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    public Group[] getGroups() {
        return ((GroupListRequest) task).getGroups();
    }
}
