package com.elrorio.inet.mft.management.client.gui;

/** The services editor of a domain: answers for the bindings and keys its services use. */
public interface DomainSettingsEditor extends ServiceDescriptorHolder {

    void onServiceLookup(AliasValidator event);
}
