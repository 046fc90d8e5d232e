package com.elrorio.config;

/**
 * Script statement <code>lrename</code>: renames a local file: new name first, then the old one.
 */
public class RenameCommand extends CommandNode {

    public RenameCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.renameLocalFile(this, data);
    }
}
