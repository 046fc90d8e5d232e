package com.elrorio.inet;

import com.elrorio.inet.client.AbstractSessionFactory;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.ftp2.FileType;
import com.elrorio.util.Assert;

import java.util.Date;

/**
 * Asks an SFTP server for the attributes of a path and answers from them: whether it is a
 * directory, its permissions, its modification time and its size (null where the server gave none).
 */
public class PropertyRequest {
    private String path;
    private ArgumentList attributes;

    public void setPath(String text) {
        Assert.isValidString(text);
        this.path = text;
    }

    public void execute(AbstractSessionFactory session) throws ProtocolException {
        Assert.isValidState(path != null, String.valueOf(path));
        attributes = session.getAttributes(path);
    }

    /** @return whether the path is a directory */
    public Boolean getBoolean() {
        return has(ArgumentList.PERMISSIONS)
                ? Boolean.valueOf(attributes.getPermissions().getFileType() == FileType.DIRECTORY) : null;
    }

    /** @return the permission bits */
    public Integer getInteger() {
        return has(ArgumentList.PERMISSIONS) ? Integer.valueOf(attributes.getPermissions().getPermissions()) : null;
    }

    /** @return the modification time */
    public Date getDate() {
        return has(ArgumentList.ACMODTIME) ? new Date(attributes.getModifiedTime() * 1000L) : null;
    }

    /** @return the size */
    public Long getLong() {
        return has(ArgumentList.SIZE) ? Long.valueOf(attributes.getSize()) : null;
    }

    private boolean has(int flag) {
        return attributes != null && (attributes.getFlags() & flag) != 0;
    }
}
