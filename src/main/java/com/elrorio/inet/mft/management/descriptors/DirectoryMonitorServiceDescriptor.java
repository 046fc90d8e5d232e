/*
 * Holds the array of directory monitors shared through the holder interfaces. A null array is
 * rejected on set, and reading before any set yields a new empty array rather than null.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorsAware;
import com.elrorio.inet.mft.monitor.DirectoryMonitorsHolder;
import com.elrorio.util.Assert;

public class DirectoryMonitorServiceDescriptor implements ServiceDescriptor, DirectoryMonitorsHolder, DirectoryMonitorsAware {

    private DirectoryMonitor[] monitors;

    public DirectoryMonitorServiceDescriptor(DirectoryMonitor[] monitors) {
        setMonitors(monitors);
    }

    public DirectoryMonitorServiceDescriptor() {
    }

    public DirectoryMonitorServiceDescriptor(DirectoryMonitorServiceDescriptor that) {
        // Clones only the array, so both descriptors share the same monitor objects. The source
        // must have its monitors set, because the field is read directly.
        this.monitors = that.monitors.clone();
    }

    public DirectoryMonitor[] getMonitors() {
        // A fresh empty array is created on every call while the field is unset.
        return monitors != null ? monitors : new DirectoryMonitor[0];
    }

    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    @Override
    public String toString() {
        return text;
    }

    private final static String text = decode(toKeyedChars(""));

    // XORs each char with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Index 6, for example, gives 6 % 5 = 1 and is XORed with 13.
            chars[i] ^= (i % 5 == 0) ? 28 : (i % 5 == 1) ? 13 : (i % 5 == 2) ? 14 : (i % 5 == 3) ? 32 : 126;
        }
        return new String(chars).intern();
    }

    private static char[] toKeyedChars(String str) {
        char[] chars = str.toCharArray();
        int length = str.length();
        if (length == 1) {
            chars[0] ^= 126;
        }
        return chars;
    }
}
