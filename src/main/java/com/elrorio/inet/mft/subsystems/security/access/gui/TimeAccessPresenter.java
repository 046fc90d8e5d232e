/*
 * Maps between a domain's TimeAccessServiceDescriptor and a TimeAccessView through the
 * AbstractPresenter hooks. One hook copies a descriptor's rules and enabled flag into the view,
 * another resets the view to no rules and disabled, and another builds a new descriptor from the
 * view's current state. The last wraps a descriptor in a SetTimeAccessRequest for this domain. The
 * constructor passes the superclass the domain name and the domain's descriptor, found by class.
 */
package com.elrorio.inet.mft.subsystems.security.access.gui;

import com.elrorio.inet.mft.DescriptorSetRequest;
import com.elrorio.inet.mft.SetTimeAccessRequest;
import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.AbstractPresenter;
import com.elrorio.util.event.EventContext;

import java.util.Collections;
import java.util.List;

public class TimeAccessPresenter extends AbstractPresenter<TimeAccessServiceDescriptor, TimeAccessView> {

    public TimeAccessPresenter(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName(),
                (TimeAccessServiceDescriptor) domainDescriptor.findServiceDescriptor(TimeAccessServiceDescriptor.class));
    }

    protected void initView(TimeAccessServiceDescriptor descriptor, TimeAccessView view) {
        view.setRules(descriptor.getRules());
        view.setEnabled(descriptor.isEnabled());
    }

    protected void initDefaultView(TimeAccessView view) {
        // The default state has no rules and is disabled.
        view.setRules(Collections.emptyList());
        view.setEnabled(false);
    }

    protected TimeAccessServiceDescriptor newDescriptor(TimeAccessView view) {
        TimeAccessServiceDescriptor descriptor = new TimeAccessServiceDescriptor();
        descriptor.setEnabled(view.isEnabled());
        // A raw cast adapts the view's wildcard rule list to the descriptor setter.
        descriptor.setRules((List) view.getRules());
        return descriptor;
    }

    protected DescriptorSetRequest<TimeAccessServiceDescriptor, ?> createSetRequest(TimeAccessServiceDescriptor descriptor) {
        return new SetTimeAccessRequest(domainName, descriptor);
    }
}
