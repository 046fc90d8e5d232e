package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.RemoteFile2;
import com.elrorio.inet.ftp2.Data2;

/**
 * A remote file of a {@link SessionFactory} (SFTP versions up to 2).
 */
public class DataChannel extends RemoteFile2 {

    public DataChannel(String path, SessionFactory sessionFactory) {
        super(path, sessionFactory);
    }

    public DataChannel(DataChannel parent, String name, SessionFactory sessionFactory) {
        super(parent, name, sessionFactory);
    }

    public DataChannel(DataChannel parent, String name, ArgumentList attributes, SessionFactory sessionFactory) {
        super(parent, name, attributes, sessionFactory);
    }

    /** Renames the file on the server to the destination's path. */
    @Override
    public void moveTo(Data2 destination) throws ProtocolException {
        fileSystem.rename(getPath(), destination.getPath());
    }
}
