package com.elrorio.config;

/**
 * Script statement <code>connect</code>: opens the connection to the host with the settings made so far.
 */
public class ConnectCommand extends CommandNode {

    public ConnectCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.connect(this, data);
    }
}
