package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ContentCommandListener extends EventHandler {

    void onContentCommand(ContentCommand contentCommand);
}
