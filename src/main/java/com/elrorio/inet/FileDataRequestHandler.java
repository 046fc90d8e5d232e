package com.elrorio.inet;

public interface FileDataRequestHandler {
    void handle(FileDataRequest fileDataRequest);
}
