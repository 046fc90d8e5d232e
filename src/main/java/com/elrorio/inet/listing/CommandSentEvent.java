package com.elrorio.inet.listing;

/**
 * A command an FTP client sent.
 */
public class CommandSentEvent extends ListingItem {

    private final String command;

    public CommandSentEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.onIdle(this);
    }
}
