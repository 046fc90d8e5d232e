package com.elrorio.inet.http;

/**
 * Hears what an HTTP connection does.
 */
public interface HttpListener extends java.util.EventListener {

    void onMessage(MessageEvent event);

    void onProgress(ProgressEvent event);

    void onDebug(DebugEvent event);
}
