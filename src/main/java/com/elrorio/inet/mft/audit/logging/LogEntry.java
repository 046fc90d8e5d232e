package com.elrorio.inet.mft.audit.logging;

import java.io.File;

/**
 * The rotation policy of a file log: it names the next log file and tells when the current
 * one is due for rotation.
 */
public interface LogEntry {

    /** @return a new log file, named after the current time */
    File newFile();

    boolean isRolledOver(File file);
}
