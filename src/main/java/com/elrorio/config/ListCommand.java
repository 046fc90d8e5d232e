package com.elrorio.config;

/**
 * Script statement <code>list</code>: prints the listing of the remote directory (or of the path given).
 */
public class ListCommand extends CommandNode {

    public ListCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.printListing(this, data);
    }
}
