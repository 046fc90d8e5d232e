/*
 * Holds a regular file's tar metadata as final fields, together with the input stream that
 * supplies its content. The entry never reads that stream itself, and closeInputStream hands it to
 * IOTools.close. The class also holds the public static flag that the loops in several stream and
 * tool classes read and that DirectoryEntry.toString toggles. In turn, this class's toString
 * increments AbstractEvent.counter while the flag is set, so toString calls on the two entry types
 * affect each other.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Visitable.VisitorException;
import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;

public class FileEntry implements Entry<FileEntry.Handler> {
    private final String path;
    private final int mode;
    private final int userId;
    private final String userName;
    private final int groupId;
    private final String groupName;
    private final long size;
    private final long modificationTime;
    private final InputStream inputStream;

    public FileEntry(
            String path,
            int mode,
            int userId,
            String userName,
            int groupId,
            String groupName,
            long modificationTime,
            long size,
            InputStream inputStream
    ) {
        Assert.isValidString(path);
        this.path = path;

        this.mode = mode;

        this.userId = userId;
        Assert.notNull(userName);
        this.userName = userName;

        this.groupId = groupId;
        Assert.notNull(groupName);
        this.groupName = groupName;

        this.modificationTime = modificationTime;

        // size must be non-negative; zero is allowed, for an empty file.
        Assert.greaterOrEqual(size, 0L, messages[0]);
        this.size = size;

        // The stream is required but is not read or copied here; the caller of closeInputStream
        // decides when it is released.
        Assert.notNull(inputStream);
        this.inputStream = inputStream;
    }

    public String getPath() {
        return path;
    }

    public int getMode() {
        return mode;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getSize() {
        return size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * This is the only method here that releases the stream.
     */
    public void closeInputStream() {
        IOTools.close(inputStream);
    }

    public Object accept(Handler handler) throws VisitorException {
        handler.handle(this);
        return null;
    }

    /**
     * Each label local reads a different table index, and the string is built in field order from
     * those labels.
     */
    @Override
    public String toString() {
        boolean flag = FileEntry.flag;
        String className = messages[9];
        String pathName = messages[3];

        String modeName = messages[4];
        String userIdName = messages[5];

        String userNameName = messages[8];
        String groupIdName = messages[2];

        String groupNameName = messages[6];
        String sizeName = messages[7];

        String modificationTimeName = messages[1];
        String s = className + path + '\'' +
                pathName + mode +
                modeName + userId +
                userIdName + userName + '\'' +
                userNameName + groupId +
                groupIdName + groupName + '\'' +
                groupNameName + size +
                sizeName + modificationTime +
                modificationTimeName + inputStream + '}';
        // The increment happens only while the flag is set. A nonzero counter then makes
        // DirectoryEntry.toString toggle the flag and makes AbstractService.start increment
        // startCount.
        if (flag) {
            AbstractEvent.counter++;
        }
        return s;
    }

    /**
     * Starts false. It is public, mutable and shared across classes, with no synchronization.
     */
    public static boolean flag;
    private static final String[] messages = {
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
    };

    private static char[] toXorChars(String s) {
        char mask = 0x3D;
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= mask;
        }
        return chars;
    }

    private static String decodeStrings(char[] data) {
        char[] strings = data;
        for (int i = 0; i < strings.length; i++) {
            strings[i] ^= getMask(i);
        }
        return new String(strings).intern();
    }

    private static char getMask(int i) {
        char mask;
        switch (i % 5) {
            case 0:
                mask = 83;
                break;
            case 1:
                mask = 81;
                break;
            case 2:
                mask = 113;
                break;
            case 3:
                mask = 12;
                break;
            default:
                mask = 61;
                break;
        }
        return mask;
    }
}
