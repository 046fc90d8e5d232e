package com.elrorio.config;

/**
 * Script statement <code>skip</code>: does nothing; stands for a statement left out.
 */
public class SkipCommand extends CommandNode {

    public SkipCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.visitSkip(this, data);
    }
}
