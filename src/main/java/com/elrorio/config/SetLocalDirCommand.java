package com.elrorio.config;

/**
 * Script statement <code>lcd</code>: sets the local directory.
 */
public class SetLocalDirCommand extends CommandNode {

    public SetLocalDirCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.setLocalDirectoryCommand(this, data);
    }
}
