package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.ServiceLookupResult;

import java.util.Comparator;

class PhoneAuthenticationPanel$SubviewComparator implements Comparator<ServiceLookupResult> {

    public int compare(ServiceLookupResult o1, ServiceLookupResult o2) {
        return o1.getName().compareTo(o2.getName());
    }
}
