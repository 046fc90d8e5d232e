package com.elrorio.inet.ftp2;

import com.elrorio.inet.client.ProtocolException;

import java.util.Date;

/**
 * A file or directory of a file system ({@link FileSystem2}), local or on an SFTP server: its
 * attributes, its children, and what can be done to it.
 */
public interface Data2 {

    String getName();

    String getPath();

    Data2 getParent();

    FileType getKind() throws ProtocolException;

    boolean isDirectory() throws ProtocolException;

    long getSize() throws ProtocolException;

    String getOwner() throws ProtocolException;

    void setOwner(String owner) throws ProtocolException;

    String getGroup() throws ProtocolException;

    void setGroup(String group) throws ProtocolException;

    StatusLine getMode() throws ProtocolException;

    String getModeString() throws ProtocolException;

    void setMode(StatusLine mode) throws ProtocolException;

    long getLastAccess() throws ProtocolException;

    long getCreated() throws ProtocolException;

    long getDevice() throws ProtocolException;

    long getInode() throws ProtocolException;

    long getModifiedTime() throws ProtocolException;

    long getLinkCount() throws ProtocolException;

    Date getModifiedDate() throws ProtocolException;

    String getModifiedDateString() throws ProtocolException;

    AclEntry[] getAcl() throws ProtocolException;

    void setAcl(AclEntry[] acl) throws ProtocolException;

    boolean isReadable() throws ProtocolException;

    boolean isWritable() throws ProtocolException;

    boolean isExecutable() throws ProtocolException;

    boolean isHidden() throws ProtocolException;

    boolean isSystem() throws ProtocolException;

    boolean isArchive() throws ProtocolException;

    boolean isTemporary() throws ProtocolException;

    boolean isSymlink() throws ProtocolException;

    boolean isReadOnly() throws ProtocolException;

    boolean isSticky() throws ProtocolException;

    boolean isSpecial() throws ProtocolException;

    void setReadable(boolean flag) throws ProtocolException;

    void setWritable(boolean flag) throws ProtocolException;

    void setExecutable(boolean flag) throws ProtocolException;

    boolean exists() throws ProtocolException;

    void createFile() throws ProtocolException;

    void createDirectory() throws ProtocolException;

    void copyTo(Data2 destination) throws ProtocolException;

    void moveTo(Data2 destination) throws ProtocolException;

    void delete() throws ProtocolException;

    void deleteRecursive() throws ProtocolException;

    Data2[] listChildren() throws ProtocolException;

    Data2[] listFiltered(Filter2 filter2) throws ProtocolException;

    Data2 getRoot() throws ProtocolException;

    RandomAccessData openStream(StreamMode sourceBounds, StreamOptions targetBounds) throws ProtocolException;

    FileSystem2 getFileSystem();
}
