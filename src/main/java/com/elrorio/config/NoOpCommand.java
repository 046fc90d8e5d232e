package com.elrorio.config;

/**
 * Script statement <code>noop</code>: does nothing.
 */
public class NoOpCommand extends CommandNode {

    public NoOpCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.visitNoOp(this, data);
    }
}
