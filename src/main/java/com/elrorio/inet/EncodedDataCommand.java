package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The request for a path's canonical name (SFTP REALPATH): its request id and path.
 */
public class EncodedDataCommand extends ByteCommandBase {
    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final String text;

    public EncodedDataCommand(Session session, long id, String text) {
        super(session, id);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return id + " " + text;
    }

    protected void accept(EventHandler handler) {
        ((BindEventHandler) handler).handleFileInfo(this);
    }
}
