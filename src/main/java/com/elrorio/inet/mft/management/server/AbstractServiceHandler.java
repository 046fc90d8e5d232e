/*
 * Abstract base for handlers that answer service-directory events. It saves a service descriptor
 * when a ServiceRequestEvent carries a supported descriptor, deletes the stored service file on a
 * ServiceDeleteRequest, and reads the descriptor back for a ServiceDescriptorQuery. Every read or
 * write goes through storeFor, which opens a ServerDataStore for the domain under this handler's
 * name. Subclasses choose their descriptors through supports and call bindEvents from their
 * constructor. They use the protected helpers to save or resolve configurations, deny access
 * events and check permission before creating a service.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for handlers that create services and store their descriptors
 * and configurations.
 */
public abstract class AbstractServiceHandler extends ManagerServiceBase
        implements ServiceCreationHandler, ServiceTypeListener, ServiceEventListener, ServiceStopListener,
        ServiceDirectoryListener, AccessEventHandler {

    /**
     * Passed to ServerDataStore.open on every store access, together with the domain.
     */
    protected final String name;
    protected final DataFileFactory dataFileFactory;
    protected final Logger serviceLogger;

    protected AbstractServiceHandler(EventContext context, String name,
                                     DataFileFactory dataFileFactory) {
        super(context);

        Assert.isValidString(name);
        this.name = name;

        Assert.notNull(dataFileFactory);
        this.dataFileFactory = dataFileFactory;

        // The logger name comes from the strings table, which the static initialiser fills before
        // any constructor can run.
        serviceLogger = Logger.getLogger(strings[6]);
    }

    /**
     * Only descriptors this subclass supports are stored; any other event returns without being
     * marked handled.
     */
    public synchronized void handle(ServiceRequestEvent e) {
        if (!supports(e.getDescriptor())) {
            return;
        }

        try {
            Domain session = e.getConnection();

            // The Domain lock serialises this write with any other code that locks the same
            // Domain. The method's own synchronized only locks this handler instance.
            synchronized (session) {
                // store the descriptor
                ServerDataStore store = storeFor(session, true);
                store.saveServiceDescriptor(e.getDescriptor());
            }

            // Reached only when the save did not throw. Any failure is logged and set on the event
            // as a ServiceDirectoryError wrapping the cause.
            e.setHandled();
        } catch (Throwable ex) {
            serviceLogger.log(Level.WARNING, strings[3], ex);
            e.fail(new ServiceDirectoryError(ex));
        }
    }

    public synchronized void handle(ServiceDeleteRequest e) {
        if (!supports(e.getDescriptor())) {
            return;
        }

        try {
            Domain session = e.getDomain();

            synchronized (session) {
                storeFor(session, false).getServiceFile().delete();
            }

            e.setHandled();
        } catch (Throwable ex) {
            serviceLogger.log(Level.WARNING, strings[1], ex);
            e.setError(ex);
        }
    }

    /**
     * Unlike the other two handle methods there is no supports check. A null load leaves the
     * event's descriptor unset, and a failure is put on the event without being logged.
     */
    public synchronized void handle(ServiceDescriptorQuery event) {
        try {
            ServiceDescriptor descriptor = storeFor(event.getDomain(), false)
                    .loadServiceDescriptor();

            if (descriptor != null) {
                event.setDescriptor(descriptor);
            }
        } catch (Throwable ex) {
            event.setError(ex);
        }
    }

    protected abstract boolean supports(ServiceDescriptor descriptor);

    /**
     * Registers this instance for six event types. A subclass that overrides this must call super
     * to keep them.
     */
    protected void bindEvents() {
        context.bind(CreateServiceRequest.class, this);
        context.bind(DescriptorRequest.class, this);
        context.bind(ServiceRequestEvent.class, this);
        context.bind(ServiceDeleteRequest.class, this);
        context.bind(ServiceDescriptorQuery.class, this);
        context.bind(AccessEvent.class, this);
    }

    /**
     * An event with no configuration of the given class writes nothing. A save failure is logged
     * and set as the event's error instead of being thrown.
     */
    protected void applyConfiguration(ConfigurationAccessEvent event, Class configurationClass) {
        Configuration configuration = event.getConfiguration(configurationClass);

        if (configuration == null) {
            return;
        }

        Domain domain = event.getDomain();

        try {
            storeFor(domain, true).saveConfiguration(configuration);
        } catch (Throwable ex) {
            serviceLogger.log(Level.WARNING, strings[5], ex);
            event.setError(ex);
        }
    }

    /**
     * Returns the stored configuration, or fallback when none is stored or reading throws an
     * Exception. An Error still propagates.
     */
    protected Configuration loadConfiguration(Domain domain, Configuration fallback) {
        try {
            Configuration c = storeFor(domain, false).loadConfiguration();
            return (c != null) ? c : fallback;
        } catch (Exception ex) {
            serviceLogger.log(Level.WARNING, strings[0], ex);
            return fallback;
        }
    }

    /**
     * Precedence: a configuration carried on the request, then the stored one, then fallback.
     */
    protected Configuration resolveConfiguration(CreateServiceRequest event,
                                                 Class configurationClass, Configuration fallback) {
        Configuration configuration = event.getConfiguration(configurationClass);
        return (configuration != null)
                ? configuration : loadConfiguration(event.getDomain(), fallback);
    }

    /**
     * The class must match exactly, so a subclass of the descriptor class is not checked. The
     * event is denied only when a service of securedItemClass is found; otherwise it is left
     * untouched.
     */
    protected void denyIfMismatched(AccessEvent event,
                                    Class requestedSecuredItemDescriptorClass, Class securedItemClass)  {
        // only descriptors of the handled type are checked
        if (!requestedSecuredItemDescriptorClass.equals(event.getDescriptor().getClass())) {
            return;
        }

        AbstractService2 securedItem = event.findService(securedItemClass);

        if (securedItem != null) {
            event.setDenied(new PermissionException(securedItem + strings[2] + event.getDomain() + ""));
        }
    }

    /**
     * Looks up the service registered under config in the domain and does nothing if there is
     * none. Otherwise it asks for that service's descriptor through a DescriptorRequest and saves
     * it.
     */
    protected void registerService(Domain domain, Class config) throws IOException, HandleException {
        // Retrieve the desired Service instance from the Domain.
        com.elrorio.inet.mft.common.ServicesQuery serviceFinder =
                new com.elrorio.inet.mft.common.ServicesQuery(domain);

        Service service = serviceFinder.execute().get(config);

        if (service == null) {
            return;
        }

        // Retrieve the descriptor from the service and store it.
        ServiceDescriptor descriptor =
                new DescriptorRequest(context, domain, service).fire().getDescriptor();

        storeFor(domain, true).saveServiceDescriptor(descriptor);
    }

    /**
     * Opens a new store on each call; write selects whether it is opened for writing.
     */
    protected ServerDataStore storeFor(Domain domain, boolean write) throws IOException {
        return ServerDataStore.open(context, domain, name, dataFileFactory, write);
    }

    /**
     * The AccessEvent is fired only when the request asks for a check. A denial reaches the caller
     * as the declared PermissionException.
     */
    protected void checkPermission(CreateServiceRequest request, Class securedItemDescriptor)
            throws PermissionException {
        if (request.isPermissionCheckRequired()) {
            new AccessEvent(context, request.getDomain(), request.getDescriptor(), securedItemDescriptor).fire();
        }
    }

    /**
     * The isLoggable check avoids building the concatenated message when INFO is off.
     */
    protected void logInfo(String message) {
        if (!serviceLogger.isLoggable(Level.INFO)) {
            return;
        }
        serviceLogger.log(Level.INFO, message + strings[4]);
    }

    public static int counter;
    public static int flag;

    /**
     * The logger name and log messages, each built once at class load by prepare and then decode.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        // A one-character input gets an extra XOR on its single char before decode; longer inputs
        // pass through unchanged.
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1f;
        }
        return cs;
    }

    /**
     * XORs each char with one of five keys chosen by index mod 5, so the keys repeat every five
     * characters; for example, indexes 0 and 5 share a key. Interning lets equal results share one
     * instance.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 31;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
