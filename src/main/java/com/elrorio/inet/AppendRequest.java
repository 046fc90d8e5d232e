package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The request that sets a file's attributes by its path (SFTP SETSTAT): its request id, path and
 * attributes.
 */
public class AppendRequest extends ByteCommandBase {
    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final String path;
    private final FileAttributes attributes;

    public AppendRequest(Session session, long index, String path, FileAttributes attributes) {
        super(session, index);
        this.path = path;
        this.attributes = attributes;
    }

    public long getIndex() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public FileAttributes getAttributes() {
        return attributes;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return id + " " + path + " " + attributes;
    }

    protected void accept(EventHandler handler) {
        ((RetrieveHandler) handler).handleRequest(this);
    }
}
