package com.elrorio.inet;

public interface BooleanVisitor {
    boolean visit(Object value);
}
