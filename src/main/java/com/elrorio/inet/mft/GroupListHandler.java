package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface GroupListHandler extends EventHandler {
    void loadAllGroups(GroupLister event);
}
