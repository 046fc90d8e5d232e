package com.elrorio.config;

/**
 * Script statement <code>rename</code>: renames a remote file: new name first, then the old one.
 */
public class RenameRemoteCommand extends CommandNode {

    public RenameRemoteCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.renameRemoteFile(this, data);
    }
}
