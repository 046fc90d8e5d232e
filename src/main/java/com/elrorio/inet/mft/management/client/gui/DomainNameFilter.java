package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.functor.UnaryPredicate;

/** Finds the domain the upload form belongs to. */
final class DomainNameFilter extends UnaryPredicate {

    private final UploadFormPropertiesAction owner;

    DomainNameFilter(UploadFormPropertiesAction owner) {
        this.owner = owner;
    }

    public boolean evaluate(Object descriptor) {
        return ((DomainDescriptor) descriptor).getName().equals(UploadFormPropertiesAction.getDomainNameOf(owner));
    }
}
