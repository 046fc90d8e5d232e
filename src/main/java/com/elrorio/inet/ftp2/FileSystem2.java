package com.elrorio.inet.ftp2;

import java.io.Closeable;

/**
 * A file system whose files are {@link Data2} objects: the local one
 * ({@link LocalFileSystemFactory#getInstance()}) or a session with an SFTP server.
 */
public interface FileSystem2 extends Closeable {

    /** The file of an absolute path. */
    Data2 getFile(String path);

    /** The file named <code>name</code> in the directory <code>parent</code>. */
    Data2 getChild(Data2 parent, String name);

    boolean isClosed();
}
