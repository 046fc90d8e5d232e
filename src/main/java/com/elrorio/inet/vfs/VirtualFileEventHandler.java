package com.elrorio.inet.vfs;

public interface VirtualFileEventHandler {
    void handleFileOffset(FileOffsetEvent fileOffsetEvent);
}
