package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface NoticeHandler extends EventHandler {

    void handle(NoticeEvent event);
}
