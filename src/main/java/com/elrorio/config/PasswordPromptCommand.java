package com.elrorio.config;

/**
 * Script statement <code>password</code>: asks the user for a setting without echoing it: name, prompt.
 */
public class PasswordPromptCommand extends CommandNode {

    public PasswordPromptCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.promptPassword(this, data);
    }
}
