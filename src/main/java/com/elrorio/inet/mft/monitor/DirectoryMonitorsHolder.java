package com.elrorio.inet.mft.monitor;

/**
 * Holds the directory monitors of a domain.
 */
public interface DirectoryMonitorsHolder {
    DirectoryMonitor[] getMonitors();
}
