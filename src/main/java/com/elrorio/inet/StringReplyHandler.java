package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StringReplyHandler extends EventHandler {

    void handle(StringParamReply stringParamReply);
}
