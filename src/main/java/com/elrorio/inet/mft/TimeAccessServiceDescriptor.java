package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The time access service of a domain: when its accounts may sign in.
 */
public class TimeAccessServiceDescriptor implements ServiceDescriptor {

    private boolean enabled;
    private List<TimeAccessRule> rules = new ArrayList<TimeAccessRule>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<TimeAccessRule> getRules() {
        return rules;
    }

    public void setRules(List<TimeAccessRule> rules) {
        this.rules = rules;
    }
}
