package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import java.util.Collection;

/** The main window of the management client. */
public interface ClientWindow {

    /** @return the views of the domains the window shows */
    Collection<ManagerView> getManagerViews();

    /** Adds the view of a domain to the window. */
    ManagerView createManagerView(DomainDescriptor descriptor) throws Throwable;

    boolean containsDomain(String name);

    /** Shows the settings page of a domain. */
    void showDomain(String name);
}
