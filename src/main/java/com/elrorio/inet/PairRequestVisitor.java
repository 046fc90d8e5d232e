package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface PairRequestVisitor extends EventHandler {

    void visit(LoginRequest loginRequest);
}
