package com.elrorio.inet.timing;

import com.elrorio.inet.transfer.StreamHandler;

/**
 * An operation on a stream, run by whoever visits it.
 */
public abstract class Operation {

    private final StreamHandler streamHandler;

    protected Operation(StreamHandler streamHandler) {
        this.streamHandler = streamHandler;
    }

    public abstract void accept(OperationVisitor visitor);
}
