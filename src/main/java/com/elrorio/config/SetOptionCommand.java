package com.elrorio.config;

/**
 * Script statement <code>option</code>: sets an option: name, value (a boolean, a number or a text).
 */
public class SetOptionCommand extends CommandNode {

    public SetOptionCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.setOption(this, data);
    }
}
