package com.elrorio.config;

/**
 * Script statement <code>rm</code>: deletes a local file.
 */
public class RemoveFileCommand extends CommandNode {

    public RemoveFileCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.removeFile(this, data);
    }
}
