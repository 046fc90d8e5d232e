package com.elrorio.config;

/**
 * Script statement <code>upload</code>: uploads a local file, under its own name or the name given.
 */
public class UploadCommand extends CommandNode {

    public UploadCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.uploadFile(this, data);
    }
}
