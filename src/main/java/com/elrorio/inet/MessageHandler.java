package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageHandler extends EventHandler {

    void handle(BindEvent event);
}
