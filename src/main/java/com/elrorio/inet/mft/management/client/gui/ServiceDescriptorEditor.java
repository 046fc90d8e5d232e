package com.elrorio.inet.mft.management.client.gui;

/** The editor of the settings of a sign-in service of a subsystem. */
public interface ServiceDescriptorEditor extends ServicePanel {


}
