package com.elrorio.inet.timing;

/**
 * Runs operations, each by the method for its kind.
 */
public interface OperationVisitor {

    void visit(TimedOperation operation);
}
