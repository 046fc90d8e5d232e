/*
 * Registry of the services of one type per domain: each domain maps to an insertion-ordered map
 * from descriptor to Service, and the descriptors are persisted to a file named after the domain.
 * restore rebuilds a domain from its file through a ServiceFactory. add and remove write the file
 * before replacing the in-memory map, and on failure rewrite the file from the map still in
 * memory. start and stop only delegate to the held services. Every public method is synchronized
 * on the instance, so the private helpers run under that lock.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory.CreationException;
import com.elrorio.util.service.Service;
import com.elrorio.util.service.Service.ServiceException;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Services {

    private final String type;
    private final ServiceFileFactory fileFactory;
    /**
     * When true, the file holds one descriptor, the last in the map's order; when false, it holds
     * an array of all of them.
     */
    private final boolean singleEntryFile;

    private final Map<EventContext, Map<ServiceDescriptor, Service>> services;

    private final Logger logger;

    public Services(String type, ServiceFileFactory fileFactory, boolean singleEntryFile) {
        Assert.notNull(type);
        this.type = type;
        Assert.notNull(fileFactory);
        this.fileFactory = fileFactory;
        this.singleEntryFile = singleEntryFile;
        services = CollectionTools.newLinkedMap();
        logger = Logger.getLogger(strings[0]);
    }

    public synchronized ServiceDescriptor find(EventContext context, Service service) {
        Map<ServiceDescriptor, Service> domainServices = services.get(context);
        if (domainServices == null) return null;

        for (Map.Entry<ServiceDescriptor, Service> entry : domainServices.entrySet()) {
            // Compares by identity and returns the descriptor of the exact service object; an
            // equal but distinct service doesn't match.
            if (entry.getValue() == service) return entry.getKey();
        }

        return null;
    }

    public synchronized Service find(EventContext context, ServiceDescriptor descriptor) {
        return services.containsKey(context) ? services.get(context).get(descriptor) : null;
    }

    public synchronized Set<ServiceDescriptor> getDescriptors(EventContext context) {
        // Returns the stored map's own key set for a known domain, or a new empty set otherwise.
        return services.containsKey(context) ? services.get(context).keySet() : new HashSet<ServiceDescriptor>();
    }

    public synchronized Collection<Service> getServices(EventContext context) {
        return services.containsKey(context) ? services.get(context).values() : new LinkedList<Service>();
    }

    public synchronized void restore(EventContext context, ServiceFactory factory, Configuration c)
            throws Exception {
        DataFile dataFile = fileFactory.create(context.getName());
        // An unreadable file is logged at INFO and leaves any current entry for the domain
        // untouched.
        if (!dataFile.readAllowed()) {
            logger.log(Level.INFO, type + strings[1]);
            return;
        }

        // The map is built separately and installed only at the end, so if factory.create throws
        // for any descriptor, the domain keeps its previous services.
        Map<ServiceDescriptor, Service> servicesMap = CollectionTools.newLinkedMap();
        if (singleEntryFile) {
            ServiceDescriptor d = (ServiceDescriptor) dataFile.read();
            servicesMap.put(d, factory.create(context, d, c));
        } else {
            for (ServiceDescriptor d : (ServiceDescriptor[]) dataFile.read()) {
                servicesMap.put(d, factory.create(context, d, c));
            }
        }

        services.put(context, servicesMap);
    }

    public synchronized void add(ServiceDescriptor d, Service s, EventContext c)
            throws Exception {
        try {
            // The file is written before the map is installed, so a failed write leaves the
            // registry as it was.
            Map<ServiceDescriptor, Service> domainServices = CollectionTools.copyLinked(getEntries(c));
            domainServices.put(d, s);
            storeDescriptors(c, domainServices);
            services.put(c, domainServices);
        } catch (CreationException e) {
            throw e;
        } catch (Exception e) {
            // Other failures rewrite the file from the unchanged in-memory entries; for example,
            // with A held and adding B failing mid-write, the file is rewritten to hold A.
            safeStoreDescriptors(c);
            throw e;
        }
    }

    public synchronized void remove(EventContext context, ServiceDescriptor descriptor)
            throws Exception {
        try {
            Map<ServiceDescriptor, Service> domainServices = getEntries(context);
            if (domainServices == null) return;

            domainServices = CollectionTools.copyLinked(domainServices);
            domainServices.remove(descriptor);
            // If the removed descriptor was the only one, the copy is empty and storeDescriptors
            // deletes the file instead of writing it.
            storeDescriptors(context, domainServices);
            services.put(context, domainServices);
        } catch (CreationException e) {
            throw e;
        } catch (Exception e) {
            safeStoreDescriptors(context);
            throw e;
        }
    }

    public synchronized void remove(EventContext context) {
        services.remove(context);
        // With the domain gone, getEntries returns null, so the store deletes the file; failures
        // here are only logged.
        safeStoreDescriptors(context);
    }

    public synchronized void start(EventContext context) throws ServiceException {
        Map<ServiceDescriptor, Service> domainServices = getEntries(context);
        if (domainServices == null) return;

        // Starts services in insertion order; the first ServiceException ends the loop and
        // propagates, leaving the services started before it running.
        for (Service service : domainServices.values()) {
            service.start(context);
        }
    }

    public synchronized void start(EventContext c, ServiceDescriptor d) throws ServiceException {
        Map<ServiceDescriptor, Service> domainServices = getEntries(c);
        if ((domainServices != null) && domainServices.containsKey(d)) {
            Service service = domainServices.get(d);
            service.start(c);
        } else {
            // An unknown domain or descriptor is an error here, while stop with the same arguments
            // just returns.
            throw new ServiceException(strings[2]);
        }
    }

    public synchronized void stop(EventContext c) {
        Map<ServiceDescriptor, Service> eventServices = getEntries(c);
        if (eventServices == null) return;

        for (Service s : eventServices.values()) {
            s.stop();
        }
    }

    public synchronized void stop(EventContext c, ServiceDescriptor d) {
        Map<ServiceDescriptor, Service> eventServices = getEntries(c);
        if ((eventServices == null) || !eventServices.containsKey(d)) return;

        eventServices.get(d).stop();
    }

    private void storeDescriptors(EventContext c, Map<ServiceDescriptor, Service> services) throws Exception {
        // Deleting on an empty map leaves no stale file behind for a domain without services.
        if ((services == null) || services.isEmpty()) {
            fileFactory.deleteServiceFile(c.getName());
            return;
        }

        DataFile dataFile = fileFactory.create(c.getName());
        if (singleEntryFile) {
            // Only the last key is written; for example, adding A then B leaves only B in the
            // file.
            dataFile.write(Algorithms.<ServiceDescriptor>lastElement(services.keySet()));
            return;
        }
        Collection<ServiceDescriptor> keys = services.keySet();
        dataFile.write(keys.toArray(new ServiceDescriptor[keys.size()]));
    }

    private void safeStoreDescriptors(EventContext c) {
        try {
            storeDescriptors(c, getEntries(c));
        } catch (Exception e) {
            // Logs at WARNING with the exception instead of throwing, since callers use this
            // during cleanup.
            logger.log(Level.WARNING, strings[4] + type + strings[3], e);
        }
    }

    /**
     * Returns null for a domain that was never restored or added.
     */
    private Map<ServiceDescriptor, Service> getEntries(EventContext c) {
        return services.get(c);
    }

    private static char[] toXorChars(String a) { char[] b = a.toCharArray(); if (b.length == 1)    b[0] = (char)(b[0] ^ 0x75); return b; }




    private static String decodeString(char[] a) { for (int i = 0, n = a.length; i < n; i++)     { switch (i % 5)     {         case 0: a[i] ^= 0x7b;             break;         case 1: a[i] ^= 0x39;             break;         case 2: a[i] ^= 0x71;             break;         case 3: a[i] ^= 0x12;             break;         default:             a[i] ^= 0x75;    }     }     return new String(a).intern(); }


    private final static String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
}
