package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface GroupsPanelAware extends EventHandler {

    void onGroupsRequested(GroupsRequestEvent event);
}
