package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload limit service of a domain: the patterns of the file names it refuses.
 */
public class UploadLimitServiceDescriptor implements ServiceDescriptor {

    private boolean enabled;
    private List<String> patterns = new ArrayList<String>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getPatterns() {
        return patterns;
    }

    public void setPatterns(List<String> patterns) {
        this.patterns = patterns;
    }
}
