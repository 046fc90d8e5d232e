package com.elrorio.inet.mft.audit.logging;

/**
 * A flag the obfuscator left, read in dead-branch checks of the file logs.
 */
public final class AuditFlags {

    public static int mode;

    private AuditFlags() {
    }
}
