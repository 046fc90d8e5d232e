package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetTimeAccessServiceMessage$Handler extends EventHandler
{

    void handle(SetTimeAccessServiceMessage message);

}
