package com.elrorio.config;

/**
 * Script statement <code>charset</code>: sets the character set of file names.
 */
public class SetCharsetCommand extends CommandNode {

    public SetCharsetCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.setCharset(this, data);
    }
}
