package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;

/**
 * The files of a session: the virtual files mapped for the account and its group, one of them at
 * the root, and a working directory.
 */
public interface VirtualFileSystem {

    /**
     * @param path a path, absolute or relative to the working directory
     * @return the file at the path
     * @throws VfsException when no mapped file holds the path or the path is denied
     */
    VirtualFile getFile(String path) throws VfsException;

    FileInfo[] listFiles(String path) throws VfsException;

    FileInfo[] listFiles(String path, FileInfo.Filter filter) throws VfsException;

    VirtualFile getWorkingDirectory();

    void changeDirectory(String path) throws VfsException;

    VirtualFile getRootDirectory();

    /**
     * @return the mapped files
     */
    VirtualFile[] getDirectories();
}
