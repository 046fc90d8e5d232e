package com.elrorio.config;

/**
 * A script statement: a command with at most two arguments, each as the
 * script wrote it (a word, or a quoted text with its quotes).
 */
public abstract class CommandNode extends ParseNode {

    protected String argument;
    protected String secondArgument;

    protected CommandNode(ConfigReader owner, int kind) {
        super(owner, kind);
    }

    void setArguments(String argument, String secondArgument) {
        this.argument = argument;
        this.secondArgument = secondArgument;
    }

    /** @return the first argument, null where the statement has none */
    public String getArgument() {
        return argument;
    }

    /** @return the second argument, null where the statement has none */
    public String getSecondArgument() {
        return secondArgument;
    }

    @Override
    public String toString() {
        return super.toString() + (argument != null ? " " + argument : "")
                + (secondArgument != null ? " " + secondArgument : "");
    }
}
