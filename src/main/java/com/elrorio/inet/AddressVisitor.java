package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface AddressVisitor extends EventHandler {

    void visit(AddressCommand addressCommand);
}
