package com.elrorio.config;

/**
 * Script statement <code>prompt</code>: asks the user for a setting: name, prompt.
 */
public class PromptCommand extends CommandNode {

    public PromptCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.promptInput(this, data);
    }
}
