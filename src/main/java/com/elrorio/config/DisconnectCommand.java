package com.elrorio.config;

/**
 * Script statement <code>disconnect</code>: closes the connection.
 */
public class DisconnectCommand extends CommandNode {

    public DisconnectCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.disconnect(this, data);
    }
}
