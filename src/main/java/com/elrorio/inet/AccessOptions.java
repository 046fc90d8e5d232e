package com.elrorio.inet;

import com.elrorio.inet.access.AccessFlags;
import com.elrorio.inet.access.AccessType;
import java.io.InputStream;
import java.io.OutputStream;

public class AccessOptions {
    private AccessType accessType;
    private AccessFlags flags;

    public static AccessOptions read(InputStream inputStream, String text) {
        return null;
    }

    public AccessFlags getFlags() {
        return flags;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public static void write(AccessFlags accessFlags, AccessType accessType, OutputStream outputStream) {
    }
}
