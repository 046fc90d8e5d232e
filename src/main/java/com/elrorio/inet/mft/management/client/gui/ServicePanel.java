package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Destroyable;
import com.elrorio.util.gui.tools.Verifiable;

/** The editor of the settings of one kind of service. */
public interface ServicePanel extends Verifiable, Destroyable {

    boolean accepts(ServiceDescriptor descriptor);

    ServiceDescriptor getServiceDescriptor();

    void setServiceDescriptor(ServiceDescriptor descriptor);
}
