/*
 * Holds a directory's tar metadata as final fields and dispatches to a Handler through accept. The
 * constructor checks the path with Assert.isValidString and requires non-null user and group
 * names; mode, ids and the modification time are not checked. toString has a side effect: when
 * AbstractEvent.counter is nonzero it inverts the shared FileEntry.flag. That flag controls the
 * loops in Checksum, BlockOutputStream, TarOutputStream and EntryTools, so printing a
 * DirectoryEntry can change how those loops run.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable.VisitorException;
import com.elrorio.util.event.AbstractEvent;

public class DirectoryEntry implements Entry<DirectoryEntry.Handler> {
    
    private final String path;
    private final int mode;
    private final int userId;
    private final String userName;
    private final int groupId;
    private final String groupName;
    private final long modificationTime;

    public DirectoryEntry(
        String path,
        int mode,
        int userId,
        String userName,
        int groupId,
        String groupName,
        long modificationTime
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

    /**
     * Calls handler.handle with this entry and always returns null.
     */
    public Object accept(Handler handler) throws VisitorException {
        handler.handle(this);
        return null;
    }

    @Override
    public String toString() {
        // The flag is read before the string is built. If the counter is nonzero afterwards,
        // FileEntry.flag is set to the opposite of that earlier value, so each such call toggles
        // it.
        boolean flag = FileEntry.flag;
        String s = messages[0] + path + '\'' +
                messages[1] + mode +
                messages[3] + userId +
                messages[4] + userName + '\'' +
                messages[2] + groupId +
                messages[6] + groupName + '\'' +
                messages[5] + modificationTime + '}';
        if (AbstractEvent.counter != 0) {
            FileEntry.flag = !flag;
        }
        return s;
    }

    /**
     * Seven labels for toString, which uses them in the order 0, 1, 3, 4, 2, 6, 5 rather than the
     * array order.
     */
    private static final String[] messages = {
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
    };

    private static char[] toXorChars(String s) {
        char mask = 0x38;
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
                mask = 123;
                break;
            case 1:
                mask = 110;
                break;
            case 2:
                mask = 19;
                break;
            case 3:
                mask = 16;
                break;
            default:
                mask = 56;
                break;
        }
        return mask;
    }
}
