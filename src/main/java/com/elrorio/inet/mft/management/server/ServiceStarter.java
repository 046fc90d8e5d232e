/*
 * Starts services for one domain. For each non-null descriptor it fires a CreateServiceRequest,
 * then a ServiceRequestEvent that must be handled so the descriptor gets stored, and it collects
 * each created service. If storing fails, the service just created is stopped and the error
 * propagates, while services collected earlier stay in the list.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.List;

public class ServiceStarter {
    private final EventContext context;
    private final Domain session;
    private final List services;

    public ServiceStarter(EventContext context, Domain session) {
        Assert.notNull(context);
        this.context = context;

        Assert.notNull(session);
        this.session = session;

        this.services = new ArrayList();
    }

    public Domain getSession() {
        return this.session;
    }

    /**
     * Returns the live list rather than a copy; each startServices call clears it first.
     */
    public List getServices() {
        return this.services;
    }

    public void startServices(ServiceDescriptor[] descriptors, Configuration[] configurations
    )
            throws ErrorResponse, ServiceDirectoryError {
        int stopFlag = DomainDescriptorStore.stopFlag;

        this.services.clear();

        ServiceDescriptor[] d = descriptors;

        for (int i = 0, m = d.length; i < m; ++i) {
            ServiceDescriptor descriptor = d[i];

            if (descriptor != null) {
                // The whole configurations array goes to every create request. A creation failure
                // propagates as ErrorResponse before anything is added.
                Service service = new CreateServiceRequest(this.context, this.session, descriptor, configurations, true)
                        .fire().getService();
                try {
                    // A storage failure reported on the event reaches this call as
                    // ServiceDirectoryError.
                    new ServiceRequestEvent(this.context, this.session, descriptor).ensureHandled();
                    this.services.add(service);
                } catch (ServiceDirectoryError ex) {
                    service.stop();
                    throw ex;
                }
            }

            if (stopFlag != 0) {
                break;
            }
        }
    }

}
