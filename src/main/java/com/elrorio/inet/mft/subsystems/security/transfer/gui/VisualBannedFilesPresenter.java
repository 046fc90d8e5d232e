package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.DescriptorSetRequest;
import com.elrorio.inet.mft.ServiceChangeRequest;
import com.elrorio.inet.mft.UploadLimitServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.gui.AbstractPresenter;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Collections;

/** Loads and saves the upload limits of a domain for its view. */
public class VisualBannedFilesPresenter extends AbstractPresenter<UploadLimitServiceDescriptor, BannedFilesView> {

    public VisualBannedFilesPresenter(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName(),
                (UploadLimitServiceDescriptor) domainDescriptor.findServiceDescriptor(UploadLimitServiceDescriptor.class));
    }

    protected void initView(UploadLimitServiceDescriptor descriptor, BannedFilesView view) {
        view.setPatterns(descriptor.getPatterns());
        view.setEnabled(descriptor.isEnabled());
    }

    protected void initDefaultView(BannedFilesView view) {
        view.setPatterns(Collections.<String>emptyList());
        view.setEnabled(false);
    }

    protected UploadLimitServiceDescriptor newDescriptor(BannedFilesView view) {
        UploadLimitServiceDescriptor descriptor = new UploadLimitServiceDescriptor();
        descriptor.setEnabled(view.isEnabled());
        descriptor.setPatterns(new ArrayList<String>(view.getPatterns()));
        return descriptor;
    }

    protected DescriptorSetRequest<UploadLimitServiceDescriptor, ?> createSetRequest(UploadLimitServiceDescriptor descriptor) {
        return new ServiceChangeRequest(domainName, descriptor);
    }
}
