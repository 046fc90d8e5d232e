package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FileDataRequestHandler extends EventHandler {

    void handleRequest(FileDataRequest fileDataRequest);
}
