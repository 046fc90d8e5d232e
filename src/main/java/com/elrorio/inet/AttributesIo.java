package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes and reads the attributes of a file as the channel file protocol carries them
 * (draft-ietf-secsh-filexfer, version 3: flags, then size, owner and group, permissions, access and
 * modification time and the extended pairs that the flags name).
 */
public final class AttributesIo {
    public static final int SIZE = 0x00000001;
    public static final int UIDGID = 0x00000002;
    public static final int PERMISSIONS = 0x00000004;
    public static final int ACMODTIME = 0x00000008;
    public static final int EXTENDED = 0x80000000;

    private AttributesIo() {
    }

    public static void write(FileAttributes attributes, OutputStream out) throws IOException {
        Long size = attributes.getSize();
        Integer owner = attributes.getOwner();
        Integer group = attributes.getGroup();
        Integer permissions = attributes.getPermissions();
        Long accessTime = attributes.getAccessTime();
        Long modificationTime = attributes.getModificationTime();
        int extended = attributes.getExtendedKeys().size();
        int flags = (size != null ? SIZE : 0)
                | (owner != null && group != null ? UIDGID : 0)
                | (permissions != null ? PERMISSIONS : 0)
                | (accessTime != null && modificationTime != null ? ACMODTIME : 0)
                | (extended > 0 ? EXTENDED : 0);
        UnsignedInt.writeInt(flags, out);
        if ((flags & SIZE) != 0) OffsetStreams.writeLong(size.longValue(), out);
        if ((flags & UIDGID) != 0) {
            UnsignedInt.writeInt(owner.intValue(), out);
            UnsignedInt.writeInt(group.intValue(), out);
        }
        if ((flags & PERMISSIONS) != 0) UnsignedInt.writeInt(permissions.intValue(), out);
        if ((flags & ACMODTIME) != 0) {
            UnsignedInt.writeUnsignedInt(accessTime.longValue(), out);
            UnsignedInt.writeUnsignedInt(modificationTime.longValue(), out);
        }
        if ((flags & EXTENDED) != 0) {
            UnsignedInt.writeInt(extended, out);
            for (Iterator it = attributes.getExtendedKeys().iterator(); it.hasNext();) {
                byte[] key = (byte[]) it.next();
                BinaryIo.writeBytes(key, out);
                BinaryIo.writeBytes(attributes.getExtendedAttribute(key), out);
            }
        }
    }

    public static FileAttributes read(InputStream in) throws IOException {
        int flags = UnsignedInt.readIntValue(in);
        Long size = (flags & SIZE) != 0 ? Long.valueOf(OffsetStreams.readLong(in)) : null;
        Integer owner = null;
        Integer group = null;
        if ((flags & UIDGID) != 0) {
            owner = Integer.valueOf(UnsignedInt.readIntValue(in));
            group = Integer.valueOf(UnsignedInt.readIntValue(in));
        }
        Integer permissions = (flags & PERMISSIONS) != 0 ? Integer.valueOf(UnsignedInt.readIntValue(in)) : null;
        Long accessTime = null;
        Long modificationTime = null;
        if ((flags & ACMODTIME) != 0) {
            accessTime = Long.valueOf(UnsignedInt.readUnsignedIntValue(in));
            modificationTime = Long.valueOf(UnsignedInt.readUnsignedIntValue(in));
        }
        Map extended = null;
        if ((flags & EXTENDED) != 0) {
            extended = new HashMap();
            for (int i = UnsignedInt.readIntValue(in); i > 0; i--) {
                byte[] key = BinaryIo.readBytes(in);
                extended.put(key, BinaryIo.readBytes(in));
            }
        }
        return new FileAttributes(size, owner, group, permissions, accessTime, modificationTime, extended);
    }
}
