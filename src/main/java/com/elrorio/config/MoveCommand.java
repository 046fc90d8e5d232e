package com.elrorio.config;

/**
 * Script statement <code>move</code>: moves a local file: target first, then source.
 */
public class MoveCommand extends CommandNode {

    public MoveCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.moveFile(this, data);
    }
}
