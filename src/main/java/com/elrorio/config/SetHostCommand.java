package com.elrorio.config;

/**
 * Script statement <code>host</code>: changes the host of the connection.
 */
public class SetHostCommand extends CommandNode {

    public SetHostCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.setHostname(this, data);
    }
}
