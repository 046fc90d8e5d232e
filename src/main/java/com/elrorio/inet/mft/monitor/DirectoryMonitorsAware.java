package com.elrorio.inet.mft.monitor;

/**
 * Takes the directory monitors of a domain.
 */
public interface DirectoryMonitorsAware {
    void setMonitors(DirectoryMonitor[] monitors);
}
