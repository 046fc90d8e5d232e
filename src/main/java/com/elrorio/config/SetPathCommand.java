package com.elrorio.config;

/**
 * Script statement <code>path</code>: sets the client's local address.
 */
public class SetPathCommand extends CommandNode {

    public SetPathCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.setPath(this, data);
    }
}
