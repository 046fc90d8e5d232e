/*
 * Describes a failover service: the manager configuration it binds to, an optional substitution
 * string, and flags for whether it is enabled and whether it is force-started. equals treats two
 * instances as equal when they are of the same class, their enabled flags and substitutions match,
 * and their manager configurations report the same binding through isSameBinding. toString joins
 * the fields between fixed labels.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class FailoverServiceConfiguration {

    private ManagerConfiguration managerConfiguration;
    private String substitution;
    private boolean enabled;
    private boolean forceStart;
    /**
     * Read by toString in the order 3, 0, 1, 2.
     */
    private static final String[] toStringLabels = new String[] {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))};

    public FailoverServiceConfiguration(ManagerConfiguration managerConfiguration, String substitution, boolean enabled, boolean forceStart) {
        setManagerConfiguration(managerConfiguration);
        setSubstitution(substitution);
        setEnabled(enabled);
        setForceStart(forceStart);
    }

    /**
     * Leaves managerConfiguration null, whereas the four-argument constructor rejects a null one
     * through its setter.
     */
    public FailoverServiceConfiguration() {
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public String getSubstitution() {
        return substitution;
    }

    /**
     * No null check; equals compares substitutions null-safely, so two nulls match.
     */
    public void setSubstitution(String substitution) {
        this.substitution = substitution;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isForceStart() {
        return forceStart;
    }

    public void setForceStart(boolean forceStart) {
        this.forceStart = forceStart;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FailoverServiceConfiguration that = (FailoverServiceConfiguration) o;

        // forceStart is not compared, so instances that differ only in that flag are equal.
        if (enabled != that.enabled)
            return false;
        if (substitution != null ? !substitution.equals(that.substitution) : that.substitution != null)
            return false;
        // The manager configurations are compared through isSameBinding, not through equals.
        return managerConfiguration.isSameBinding(that.managerConfiguration);
    }

    @Override
    public String toString() {
        // Label 3 comes first, and the string ends with a literal closing brace.
        return toStringLabels[3] + managerConfiguration +
                toStringLabels[0] + substitution + '\'' +
                toStringLabels[1] + enabled +
                toStringLabels[2] + forceStart +
                '}';
    }

    private static char[] toXorChars(String chars) {
        char[] cs = chars.toCharArray();
        // Flips the char of a one-character input; other lengths pass through unchanged.
        if (cs.length == 1) cs[0] ^= 24;
        return cs;
    }

    /**
     * XORs each char with a mask picked by index modulo 5 and returns the interned string.
     */
    private static String fromXorChars(char[] xoredChars) {
        for (int i = 0, len = xoredChars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 37; break;
                case 1: mask = 121; break;
                case 2: mask = 21; break;
                case 3: mask = 93; break;
                default: mask = 24; break;
            }
            xoredChars[i] ^= mask;
        }
        return new String(xoredChars).intern();
    }
}
