package com.elrorio.config;

/**
 * Script statement <code>sleep</code>: waits a number of seconds.
 */
public class SleepCommand extends CommandNode {

    public SleepCommand(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    /** @return the argument as a whole number of seconds */
    public int getSeconds() {
        return Integer.parseInt(argument);
    }

    @Override
    public Object accept(NodeVisitor visitor, Object data) throws ConfigException {
        return visitor.sleep(this, data);
    }
}
