package com.elrorio.config;

/**
 * Script statement <code>label</code>: sets the client's label.
 */
public class SetLabelCommand extends CommandNode {

    public SetLabelCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.setLabel(this, data);
    }
}
