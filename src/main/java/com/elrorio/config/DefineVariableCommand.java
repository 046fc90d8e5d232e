package com.elrorio.config;

/**
 * Script statement <code>define</code>: defines a variable: name, value.
 */
public class DefineVariableCommand extends CommandNode {

    public DefineVariableCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.defineVariable(this, data);
    }
}
