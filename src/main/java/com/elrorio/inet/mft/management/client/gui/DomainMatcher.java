package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.functor.UnaryPredicate;

/** Finds the domain the upload forms belong to. */
final class DomainMatcher extends UnaryPredicate {

    private final EditUploadFormsAction owner;

    DomainMatcher(EditUploadFormsAction owner) {
        this.owner = owner;
    }

    public boolean evaluate(Object descriptor) {
        return ((DomainDescriptor) descriptor).getName().equals(EditUploadFormsAction.getServiceName(owner));
    }
}
