package com.elrorio.config;

/**
 * Script statement <code>shell</code>: runs a local command.
 */
public class ShellCommand extends CommandNode {

    public ShellCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.runShell(this, data);
    }
}
