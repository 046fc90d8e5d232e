package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TextCommandListener extends EventHandler {

    void onTextCommand(TextCommand textCommand);
}
