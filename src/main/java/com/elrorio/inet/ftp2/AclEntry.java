package com.elrorio.inet.ftp2;

/**
 * An entry of a file's access control list: who (<code>principal</code>) may do what
 * (<code>mask</code>), allowed or denied (<code>type</code>), with inheritance <code>flags</code>.
 */
public class AclEntry {

    private final int type;
    private final int flags;
    private final int mask;
    private final String principal;

    public AclEntry(int type, int flags, int mask, String principal) {
        this.type = type;
        this.flags = flags;
        this.mask = mask;
        this.principal = principal;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public int getMask() {
        return mask;
    }

    public String getPrincipal() {
        return principal;
    }
}
