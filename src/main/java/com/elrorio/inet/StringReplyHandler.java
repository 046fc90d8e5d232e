package com.elrorio.inet;

public interface StringReplyHandler {
    void handle(StringParamReply stringParamReply);
}
