package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface VirtualFileEventHandler extends EventHandler {

    void handleFileOffset(FileOffsetEvent fileOffsetEvent);
}
