package com.elrorio.config;

/**
 * Script statement <code>cd</code>: changes the remote directory.
 */
public class ChangeDirCommand extends CommandNode {

    public ChangeDirCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.changeRemoteDirectory(this, data);
    }
}
