package com.elrorio.inet.vfs;

public interface DownloadHandler {
    boolean isStarted();

    void dispose();

    void bindEvents();

    void unbindEvents();
}
