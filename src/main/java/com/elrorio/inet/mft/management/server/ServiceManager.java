package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServicesQuery;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.Service;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceManager {

    /**
     * Index 0 is logged when starting promoted services fails; index 1 is the logger name.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
    };

    private final EventContext context;
    private final Domain host;
    private final Service[] services;
    private final ServiceDescriptor[] descriptors;
    private final Configuration[] configurations;
    private final Logger logger;

    public ServiceManager(EventContext context, Domain host, Class... serviceClasses) throws HandleException {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(host);
        this.host = host;
        // Descriptors are built here because describeServices needs live services, and startWith
        // destroys them before it needs the descriptors again.
        services = new ServicesQuery(host).execute().find(serviceClasses);
        descriptors = describeServices(host, services);
        configurations = new ConfigurationQueryEvent(this.context, host).execute().getConfigurations();
        logger = Logger.getLogger(strings[1]);
    }

    public void startWith(ServiceDescriptor[] promotedDescriptors, Configuration[] promotedConfigurations) throws Throwable {
        DestroyableTools.destroy(CollectionTools.list(services));

        // Despite its name, bindAll executes a ServiceDeleteRequest for every snapshotted
        // descriptor.
        bindAll(host, descriptors);

        ServiceStarter serviceStarter = new ServiceStarter(context, host);

        try {
            serviceStarter.startServices(promotedDescriptors, promotedConfigurations);
            new ConfigurationAccessEvent(context, host, promotedConfigurations).dispatch();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[0], e);
            rollback(serviceStarter);
            throw e;
        }
    }

    public void start(ServiceDescriptor... promotedDescriptor) throws Throwable {
        // Same as startWith with an empty configuration array, so no promoted configurations are
        // applied.
        startWith(promotedDescriptor, new Configuration[0]);
    }

    private void rollback(ServiceStarter serviceStarter) throws Throwable {
        List startedServices = serviceStarter.getServices();

        DestroyableTools.destroy(startedServices);

        // Describes the services the starter managed to start, using the starter's session, then
        // deletes them before restoring the snapshot.
        bindAll(host, describeServices(serviceStarter.getSession(), (Service[]) startedServices.toArray(new Service[startedServices.size()])));

        // Restarts the constructor's snapshot and re-dispatches its configurations, returning the
        // domain to its prior set.
        serviceStarter.startServices(descriptors, configurations);
        new ConfigurationAccessEvent(context, host, configurations).dispatch();
    }

    /**
     * The parameter named context shadows the field, and both go into each DescriptorRequest. The
     * result matches the input index by index, and an empty input gives an empty array.
     */
    private ServiceDescriptor[] describeServices(EventContext context, Service[] service) throws HandleException {
        ServiceDescriptor[] descriptors = new ServiceDescriptor[service.length];
        for (int i = 0; i < service.length; i++) {
            Service extractedService = service[i];

            DescriptorRequest descriptorRequest = new DescriptorRequest(this.context, context, extractedService);
            descriptors[i] = descriptorRequest.fire().getDescriptor();
        }
        return descriptors;
    }

    private void bindAll(Domain host, ServiceDescriptor[] descriptors) throws HandleException {
        for (ServiceDescriptor descriptor : descriptors) {
            ServiceDeleteRequest serviceDeleteRequest = new ServiceDeleteRequest(context, host, descriptor);
            serviceDeleteRequest.execute();
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Only a single-character input is first XORed with 0x50; others reach decode
            // unchanged.
            cs[0] ^= 0x50;
        }
        return cs;
    }

    // Restores an encoded string literal with a repeating five-value XOR key.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // For example, index 6 gives 6 % 5 = 1 and key 24, the same key as index 3.
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 80;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
