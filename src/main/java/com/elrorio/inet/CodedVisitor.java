package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CodedVisitor extends EventHandler {

    void onCodedData(CodedDataCommand codedDataCommand);
}
