package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import com.elrorio.util.Visitable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file or directory of a virtual file system: a virtual path mapped to real storage, with the
 * access permissions of the mapping.
 */
public interface VirtualFile<V extends Visitable.VisitorBase> extends Visitable<V> {

    String getName();

    String getPath();

    AccessPermissions getAccessPermissions();

    /**
     * @return whether the file may be reached over protected connections only
     */
    boolean isSecured();

    boolean isDenied();

    boolean isIndexable();

    boolean includes(VirtualFile file);

    boolean includesPath(String path);

    boolean isSamePath(VirtualFile file);

    /**
     * @return the file at the path relative to this one
     */
    VirtualFile createSuccessor(String relativePath);

    boolean isDirectory();

    boolean exists();

    long getLength();

    long getModificationTime();

    void setModificationTime(long time) throws IOException;

    VirtualFile createUniqueFile(String prefix) throws IOException;

    void delete(boolean recursive) throws IOException;

    void createDirectory() throws IOException;

    void rename(VirtualFile destination) throws IOException;

    FileInfo[] list() throws IOException;

    FileInfo[] list(FileInfo.Filter filter) throws IOException;

    InputStream getInputStream(long offset) throws IOException;

    OutputStream getOutputStream(long offset) throws IOException;

    FileInfo asFileInfo();
}
