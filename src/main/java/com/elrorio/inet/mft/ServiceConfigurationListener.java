package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * A service factory: it starts and stops single services of a domain on request.
 */
public interface ServiceConfigurationListener extends EventHandler {
    void handle(ServiceDescriptorRequest request);
    void handle(ServiceRequest request);
}
