package com.elrorio.config;

/**
 * Script statement <code>copy</code>: copies a local file: target first, then source.
 */
public class CopyCommand extends CommandNode {

    public CopyCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.copyFile(this, data);
    }
}
