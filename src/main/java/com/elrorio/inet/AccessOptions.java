package com.elrorio.inet;

import com.elrorio.inet.access.AccessFlags;
import com.elrorio.inet.access.AccessType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The two numbers of a file protocol open request after the file name (version 5 and later): the
 * desired access, then the open flags.
 */
public class AccessOptions {
    private final AccessType accessType;
    private final AccessFlags flags;

    public AccessOptions(AccessType accessType, AccessFlags flags) {
        this.accessType = accessType;
        this.flags = flags;
    }

    public static AccessOptions read(InputStream inputStream, String encoding) throws IOException {
        AccessType accessType = new AccessType(UnsignedInt.readIntValue(inputStream));
        return new AccessOptions(accessType, new AccessFlags(UnsignedInt.readIntValue(inputStream)));
    }

    public AccessFlags getFlags() {
        return flags;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public static void write(AccessFlags accessFlags, AccessType accessType, OutputStream outputStream) throws IOException {
        UnsignedInt.writeInt(accessType.getValue(), outputStream);
        UnsignedInt.writeInt(accessFlags.getValue(), outputStream);
    }
}
