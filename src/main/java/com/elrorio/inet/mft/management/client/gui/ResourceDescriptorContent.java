package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.resources.ResourceDescriptor;

/** The content of a dialog that edits a remote resource. */
public interface ResourceDescriptorContent {

    ResourceDescriptor getDescriptor();
}
