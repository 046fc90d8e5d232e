package com.elrorio.config;

/**
 * Script statement <code>print</code>: prints a text.
 */
public class PrintCommand extends CommandNode {

    public PrintCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.printMessage(this, data);
    }
}
