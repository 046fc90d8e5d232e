package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface GroupsListener extends EventHandler {

    void onGroupsChanged(GroupsChangedEvent event);
}
