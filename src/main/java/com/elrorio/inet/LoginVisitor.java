package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface LoginVisitor extends EventHandler {

    void visit(LoginEvent loginEvent);
}
