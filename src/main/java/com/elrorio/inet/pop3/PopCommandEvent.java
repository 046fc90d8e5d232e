package com.elrorio.inet.pop3;

/**
 * A command the POP3 client sent.
 */
public class PopCommandEvent extends java.util.EventObject {

    private final String command;

    public PopCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
