package com.elrorio.inet;

import com.elrorio.util.event.EventContext;

public interface ContextRequestHandler {
    void handle(NamedRequest namedRequest, EventContext eventContext);
}
