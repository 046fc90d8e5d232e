package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.RemoteFile2;
import com.elrorio.inet.ftp2.Data2;

/**
 * A remote file of a {@link FileProtocolSession} (SFTP version 3).
 */
public class ProtocolData extends RemoteFile2 {

    public ProtocolData(String path, FileProtocolSession session) {
        super(path, session);
    }

    public ProtocolData(ProtocolData parent, String name, FileProtocolSession session) {
        super(parent, name, session);
    }

    public ProtocolData(ProtocolData parent, String name, ArgumentList attributes, FileProtocolSession session) {
        super(parent, name, attributes, session);
    }

    /** Renames the file on the server to the destination's path. */
    @Override
    public void moveTo(Data2 destination) throws ProtocolException {
        fileSystem.rename(getPath(), destination.getPath());
    }
}
