/*
 * Manages NTLM authentication services on the server through handlers bound on one EventContext.
 * Creation requests are first checked for permission and then build an NtlmService from the
 * descriptor's host, Windows domain and account template. Descriptor requests rebuild a descriptor
 * from a live service. Save, delete and load go through a ServerDataStore opened per domain in the
 * configured directory. An AccessEvent is denied when an NtlmService is already found for the
 * domain. The create, describe, save and delete handlers ignore anything that is not exactly an
 * NTLM type. dispose unbinds all seven event types and then stops every service held in the map.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.inet.mft.management.server.ServiceDirectoryError;
import com.elrorio.inet.mft.management.server.ServiceDirectoryListener;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.ServerDataStore;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.management.server.ServiceDeleteRequest;
import com.elrorio.inet.mft.management.server.ServiceTypeListener;
import com.elrorio.inet.mft.management.server.ServiceCreationHandler;
import com.elrorio.inet.mft.management.server.AccessEvent;
import com.elrorio.inet.mft.management.server.ServiceTypeQuery;
import com.elrorio.inet.mft.management.server.ServiceStopListener;
import com.elrorio.inet.mft.management.server.AccessEventHandler;
import com.elrorio.inet.mft.management.server.ServiceDescriptorQuery;
import com.elrorio.inet.mft.management.server.ServiceEventListener;
import com.elrorio.inet.mft.management.server.ServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.db.DBAccessAuthenticationService;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmServiceFactory implements Disposable, ServiceCreationHandler,
        ServiceTypeListener, ServiceEventListener, ServiceStopListener,
        ServiceDirectoryListener, AccessEventHandler, ServiceFactory {
    private final EventContext context;
    private final String directoryName;
    private final DataFileFactory fileFactory;

    /**
     * Raw map whose values dispose stops as Service objects; the constructor creates it empty.
     */
    private Map services;

    private final static String[] strings = {
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    public NtlmServiceFactory(EventContext context, String directoryName, 
                              DataFileFactory fileFactory) {
        Assert.notNull(context);
        this.context = context;

        Assert.isValidString(directoryName);
        this.directoryName = directoryName;

        Assert.notNull(fileFactory);
        this.fileFactory = fileFactory;

        services = new HashMap();

        logInstanceCreated();
        // Binding is the last step, so all final fields are set before an event can reach a
        // handler.
        bindEvents();
    }

    /** {@inheritDoc} */
    public void dispose() {
        // Unbinding first keeps new requests from arriving while the services are being stopped.
        unbindEvents();
        stopServices();
    }
    
    /** {@inheritDoc} */
    public synchronized void handle(CreateServiceRequest request) {
        // Returns without touching the request, so other bound factories can take descriptors of
        // other types.
        if (!supports(request.getDescriptor())) {
            return;
        }

        try {
            // Permission is checked before the NtlmService is constructed, so a denied request
            // never builds one.
            checkCreationPermission(request, DBAccessAuthenticationService.class);

            NtlmServiceDescriptor descriptor =
                    (NtlmServiceDescriptor)request.getDescriptor();

            request.setService(
                    new NtlmService(request.getDomain(),
                            descriptor.getHost(),
                            descriptor.getWindowsDomain(),
                            descriptor.getAccountTemplate()
                    )
            );
        } catch (PermissionException e) {
            // Errors are set on the request instead of being thrown: PermissionException becomes
            // PermissionDeniedResponse, and any other Throwable becomes ErrorResponse.
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable t) {
            request.setError(new ErrorResponse(t));
        }
    } 

    /** {@inheritDoc} */
    public synchronized void handle(DescriptorRequest request) {
        if (!supports(request.getService())) {
            return;
        }

        NtlmService service = (NtlmService)request.getService();
        // The descriptor is rebuilt from the service's current fields, with the service's template
        // filling the descriptor's account template.
        request.setDescriptor(
                new NtlmServiceDescriptor(
                        service.getHost(),
                        service.getWindowsDomain(),
                        service.getTemplate())
        );
    }
    
    /** {@inheritDoc} */
    public synchronized void handle(ServiceRequestEvent event) {
        if (!supports(event.getDescriptor())) {
            return;
        }

        try {
            Domain domain = event.getConnection();
            // Also locks the connection object, so the save is serialized with other code that
            // synchronizes on it. The store is opened with alwaysOverwrite true here, and false
            // for delete and load.
            synchronized (event.getConnection()) {
                getServiceDirectory(domain, true).saveServiceDescriptor(event.getDescriptor());
            }
            // The event is marked handled only after the save returns. Any failure, including a
            // failure to open the store, goes to fail as a ServiceDirectoryError.
            event.setHandled();
        } catch (Throwable t) {
            event.fail(new ServiceDirectoryError(t));
        }
    }
    
    /** {@inheritDoc} */
    public synchronized void handle(ServiceDeleteRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }

        try {
            Domain domain = request.getDomain();
            // Locks the domain while the file is deleted, as the save path does with its
            // connection object.
            synchronized (request.getDomain()) {
                getServiceDirectory(domain, false).getServiceFile().delete();
            }
            request.setHandled();
        } catch (Throwable t) {
            // Any Throwable is set as the request's error instead of propagating.
            request.setError(t);
        }
    }
    
    /** {@inheritDoc} */
    public synchronized void handle(ServiceDescriptorQuery request) {
        // There is no descriptor class check here: whatever the store in this factory's directory
        // holds for the domain is loaded. When nothing is stored and null comes back, the request
        // is left unset.
        try {
            ServiceDescriptor descriptor =
                    getServiceDirectory(request.getDomain(), false).loadServiceDescriptor();

            if (descriptor != null) {
                request.setDescriptor(descriptor);
            }
        } catch (Throwable t) {
            request.setError(t);
        }
    }

    /** {@inheritDoc} */
    public synchronized void handle(AccessEvent event) {
        // Only AccessEvents whose descriptor is exactly NtlmServiceDescriptor are considered.
        if (!NtlmServiceDescriptor.class.equals(event.getDescriptor().getClass())) {
            return;
        }

        AbstractService2 service = event.findService(NtlmService.class);
        // Denial happens only when findService returns a service. The PermissionException names
        // that service and the event's domain, and otherwise the event is left as it was.
        if (service != null) {
            event.setDenied(new PermissionException(
                    service + strings[0] + event.getDomain() + ""));
        }
    }

    /** {@inheritDoc} */
    public void handle(ServiceTypeQuery request) {
        // Not synchronized, because it reads no factory state; it only advertises NtlmService as a
        // type this factory produces.
        request.addServiceType(NtlmService.class);
    }

    private void bindEvents() {
        // Each bind here has a matching unbind in unbindEvents, so adding a handler means updating
        // both lists.
        context.bind(CreateServiceRequest.class, this);
        context.bind(DescriptorRequest.class, this);
        context.bind(ServiceRequestEvent.class, this);
        context.bind(ServiceDeleteRequest.class, this);
        context.bind(ServiceDescriptorQuery.class, this);
        context.bind(AccessEvent.class, this);
        context.bind(ServiceTypeQuery.class, this);
    }

    private void unbindEvents() {
        context.unbind(CreateServiceRequest.class, this);
        context.unbind(DescriptorRequest.class, this);
        context.unbind(ServiceRequestEvent.class, this);
        context.unbind(ServiceDeleteRequest.class, this);
        context.unbind(ServiceDescriptorQuery.class, this);
        context.unbind(AccessEvent.class, this);
        context.unbind(ServiceTypeQuery.class, this);
    }

    private void startServices() throws Exception {
        for (HttpService s : (Collection<HttpService>)services.values()) {
        }
    }
    
    private void stopServices() {
        // stop is called in map iteration order, and an exception from one stop ends the loop.
        for (Service s : (Collection<Service>)services.values()) {
            s.stop();
        }
    }

    private boolean supports(ServiceDescriptor descriptor) {
        // This is an exact class comparison, so subclasses are not supported. The argument must be
        // non-null because getClass is called on it.
        return NtlmServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return NtlmService.class.equals(service.getClass());
    }

    private void checkCreationPermission(CreateServiceRequest request,
                                         Class type) throws PermissionException {
        // When no check is required the method returns at once. Otherwise it fires an AccessEvent
        // for the request's domain, descriptor and the given type, and any PermissionException
        // from firing propagates to handle(CreateServiceRequest).
        if (request.isPermissionCheckRequired()) {
            new AccessEvent(context, request.getDomain(), request.getDescriptor(), type).fire();
        }
    }

    private ServerDataStore getServiceDirectory(Domain domain, boolean alwaysOverwrite)
            throws IOException {
        // A new ServerDataStore is opened on every call; nothing is cached between requests.
        return ServerDataStore.open(context, domain, directoryName, fileFactory, alwaysOverwrite);
    }

    private void logInstanceCreated() {
        Logger logger = Logger.getLogger(strings[2]);
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String value)
    {
      char[] chars = value.toCharArray();
      int length = chars.length;
      // Only a one-character input is changed here; longer values come back as the unchanged copy
      // from toCharArray.
      if (length == 1) {
        chars[0] = ((char)(0x39 ^ chars[0]));
      }
      return chars;
    }

    // XORs every char with a key cycling over five values.
    private static String decodeString(char[] chars)
    {
      int length = chars.length;
      for (int i = 0; length > i; i++)
      {
        char current = chars[i];
        int key;
        switch (i % 5)
        {
        case 0:
          key = 75;
          break;
        case 1:
          key = 68;
          break;
        case 2:
          key = 92;
          break;
        case 3:
          key = 90;
          break;
        default:
          key = 57;
        }

        // The passed array is overwritten in place before it is turned into an interned String.
        chars[i] = ((char)(current ^ key));
      }
      return new String(chars).intern();
    }
}
