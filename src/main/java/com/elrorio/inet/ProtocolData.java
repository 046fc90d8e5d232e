package com.elrorio.inet;

import com.elrorio.inet.client.RemoteFile2;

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
}
