package com.elrorio.config;

/**
 * Script statement <code>set</code>: sets a variable: name, value.
 */
public class SetVariableCommand extends CommandNode {

    public SetVariableCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.setVariable(this, data);
    }
}
