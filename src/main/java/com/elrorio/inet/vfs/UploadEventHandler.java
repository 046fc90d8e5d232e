package com.elrorio.inet.vfs;

public interface UploadEventHandler {
    boolean isStarted();

    void dispose();

    void bindEvents();

    void unbindEvents();
}
