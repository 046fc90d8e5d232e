package com.elrorio.inet;

import com.elrorio.inet.ftp2.DigitCode;
import com.elrorio.inet.ftp2.FileType;
import com.elrorio.inet.ftp2.StatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of a file in the file transfer protocol: size, owner, group, permissions,
 * access and modification times and extended pairs, each present when its flag is set.
 */
public class ArgumentList {

    public static final int SIZE = 0x1;
    public static final int UIDGID = 0x2;
    public static final int PERMISSIONS = 0x4;
    public static final int ACMODTIME = 0x8;
    public static final int EXTENDED = 0x80000000;

    // Flags the obfuscator left, read in dead-branch checks.
    public static boolean stopAfterFirst;
    public static boolean breakFlag;
    public static boolean flag;
    public static boolean singlePass;

    private int flags;
    private long size;
    private int userId;
    private int groupId;
    private int permissions;
    private long accessTime;
    private long modifiedTime;
    private final List extended = new ArrayList();

    /** @return the flags of the attributes set (SIZE, UIDGID, PERMISSIONS, ACMODTIME, EXTENDED) */
    public int getFlags() {
        return flags;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
        flags |= SIZE;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        flags |= UIDGID;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
        flags |= UIDGID;
    }

    public StatusLine getPermissions() {
        return new StatusLine(FileType.fromMode(permissions), new DigitCode((permissions >> 6) & 7),
                new DigitCode((permissions >> 3) & 7), new DigitCode(permissions & 7));
    }

    public void setPermissions(StatusLine permissions) {
        this.permissions = permissions.getPermissions();
        flags |= PERMISSIONS;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setTimes(long accessTime, long modifiedTime) {
        this.accessTime = accessTime;
        this.modifiedTime = modifiedTime;
        flags |= ACMODTIME;
    }

    /**
     * Adds an extended pair (type, data).
     */
    public void add(String type, String data) {
        extended.add(new String[] {type, data});
        flags |= EXTENDED;
    }

    public static ArgumentList read(InputStream in, String encoding) throws IOException {
        ArgumentList attributes = new ArgumentList();
        int flags = UnsignedInt.readIntValue(in);
        if ((flags & SIZE) != 0) attributes.setSize(OffsetStreams.readLong(in));
        if ((flags & UIDGID) != 0) {
            attributes.setUserId(UnsignedInt.readIntValue(in));
            attributes.setGroupId(UnsignedInt.readIntValue(in));
        }
        if ((flags & PERMISSIONS) != 0) {
            attributes.permissions = UnsignedInt.readIntValue(in);
            attributes.flags |= PERMISSIONS;
        }
        if ((flags & ACMODTIME) != 0) {
            long accessTime = UnsignedInt.readUnsignedIntValue(in);
            attributes.setTimes(accessTime, UnsignedInt.readUnsignedIntValue(in));
        }
        if ((flags & EXTENDED) != 0) {
            int count = UnsignedInt.readIntValue(in);
            for (int i = 0; i < count; i++) {
                String type = BinaryIo.readString(in, encoding);
                attributes.add(type, BinaryIo.readString(in, encoding));
            }
        }
        return attributes;
    }

    public void write(OutputStream out, String encoding) throws IOException {
        UnsignedInt.writeInt(flags, out);
        if ((flags & SIZE) != 0) OffsetStreams.writeLong(size, out);
        if ((flags & UIDGID) != 0) {
            UnsignedInt.writeInt(userId, out);
            UnsignedInt.writeInt(groupId, out);
        }
        if ((flags & PERMISSIONS) != 0) UnsignedInt.writeInt(permissions, out);
        if ((flags & ACMODTIME) != 0) {
            UnsignedInt.writeUnsignedInt(accessTime, out);
            UnsignedInt.writeUnsignedInt(modifiedTime, out);
        }
        if ((flags & EXTENDED) != 0) {
            UnsignedInt.writeInt(extended.size(), out);
            for (int i = 0; i < extended.size(); i++) {
                String[] pair = (String[]) extended.get(i);
                BinaryIo.writeString(pair[0], encoding, out);
                BinaryIo.writeString(pair[1], encoding, out);
            }
        }
    }
}
