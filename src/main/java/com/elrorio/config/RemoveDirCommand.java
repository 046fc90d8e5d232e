package com.elrorio.config;

/**
 * Script statement <code>rmdir</code>: removes a remote directory.
 */
public class RemoveDirCommand extends CommandNode {

    public RemoveDirCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.removeDirectory(this, data);
    }
}
