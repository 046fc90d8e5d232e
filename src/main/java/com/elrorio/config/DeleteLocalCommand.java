package com.elrorio.config;

/**
 * Script statement <code>delete</code>: deletes a local file, or the local files matching a * and ? pattern.
 */
public class DeleteLocalCommand extends CommandNode {

    public DeleteLocalCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.deleteLocalFile(this, data);
    }
}
