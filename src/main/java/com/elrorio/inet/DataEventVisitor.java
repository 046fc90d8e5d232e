package com.elrorio.inet;

public interface DataEventVisitor {
    void visit(DataEvent2 dataEvent2);
}
