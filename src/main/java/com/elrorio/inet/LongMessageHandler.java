package com.elrorio.inet;

public interface LongMessageHandler {
    void handle(LongValueMessage longValueMessage);
}
