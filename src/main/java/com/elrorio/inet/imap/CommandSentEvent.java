package com.elrorio.inet.imap;

/**
 * A command the IMAP client sent.
 */
public class CommandSentEvent extends java.util.EventObject {

    private final String command;

    public CommandSentEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
