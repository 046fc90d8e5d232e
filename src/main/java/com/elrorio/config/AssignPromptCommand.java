package com.elrorio.config;

/**
 * Script statement <code>assign</code>: assigns a setting: name, value.
 */
public class AssignPromptCommand extends CommandNode {

    public AssignPromptCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.assignPrompted(this, data);
    }
}
