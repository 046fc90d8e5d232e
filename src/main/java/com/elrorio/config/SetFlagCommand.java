package com.elrorio.config;

/**
 * Script statement <code>flag</code>: turns a flag of the client on.
 */
public class SetFlagCommand extends CommandNode {

    public SetFlagCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.setFlag(this, data);
    }
}
