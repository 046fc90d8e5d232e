package com.elrorio.config;

/**
 * Script statement <code>format</code>: sets the listing format.
 */
public class SetFormatCommand extends CommandNode {

    public SetFormatCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.setFormat(this, data);
    }
}
