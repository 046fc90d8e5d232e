package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface GroupDeleteHandler extends EventHandler {
    void deleteGroup(GroupDeleteRequest event);
}
