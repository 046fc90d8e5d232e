package com.elrorio.inet;

import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.inet.ftp2.StatusLine;

public class ArgumentList {
    private long modifiedTime;
    private long accessTime;
    private StatusLine permissions;
    private Object groupId;
    private Object userId;
    private long size;
    public static Object stopAfterFirst;
    public static boolean breakFlag;
    public static boolean flag;
    public static boolean singlePass;

    public long getSize() {
        return size;
    }

    public Object getUserId() {
        return userId;
    }

    public void setUserId(int value) {
        this.userId = value;
    }

    public Object getGroupId() {
        return groupId;
    }

    public void setGroupId(int value) {
        this.groupId = value;
    }

    public StatusLine getPermissions() {
        return permissions;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public static ArgumentList readFrom(InputStream inputStream, String text) {
        return null;
    }

    public void writeTo(OutputStream outputStream, String text) {
    }

    public static ArgumentList read(InputStream inputStream, String text) {
        return null;
    }

    public void write(OutputStream outputStream, String text) {
    }

    public void setPermissions(StatusLine statusLine) {
        this.permissions = statusLine;
    }

    public void add(StatusLine statusLine) {
    }
}
