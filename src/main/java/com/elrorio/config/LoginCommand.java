package com.elrorio.config;

/**
 * Script statement <code>login</code>: chooses the sign-in mode of the connection.
 */
public class LoginCommand extends CommandNode {

    public LoginCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.changeLoginMode(this, data);
    }
}
