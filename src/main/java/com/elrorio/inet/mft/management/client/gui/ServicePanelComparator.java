package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

/** Orders the editors of the sign-in services by their names. */
final class ServicePanelComparator implements Comparator {

    ServicePanelComparator(DomainAuthenticationPanel owner, Object unused) {
    }

    public int compare(Object first, Object second) {
        return String.valueOf(first).compareTo(String.valueOf(second));
    }
}
