package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceDescriptorHolder extends EventHandler {

    void checkPermission(PermissionCheckEvent event);
}
