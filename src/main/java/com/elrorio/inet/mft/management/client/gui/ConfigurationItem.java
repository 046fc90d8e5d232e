package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.resources.ResourceDescriptor;

/** The editor of one kind of remote resource. */
public interface ConfigurationItem {

    boolean supports(ResourceDescriptor descriptor);

    ResourceDescriptor getDescriptor();

    void setDescriptor(ResourceDescriptor descriptor);
}
