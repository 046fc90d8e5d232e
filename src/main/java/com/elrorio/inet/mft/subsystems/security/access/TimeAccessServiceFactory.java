/*
 * Manages time-access services for the management server. A create request whose descriptor has
 * exactly the time-access descriptor type becomes a new TimeAccessService, configured with the
 * descriptor's enabled flag and rules. A descriptor request on such a service is answered with a
 * snapshot of its current settings. A SetTimeAccessRequest starts the service in a named domain
 * through ServiceManager and then fires a change event. AccessEvent handling is delegated to
 * denyIfMismatched.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.TimeAccessServiceEvent;
import com.elrorio.inet.mft.TransferQueue;
import com.elrorio.inet.mft.SetTimeAccessRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AccessEvent;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.inet.mft.management.server.ServiceManager;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class TimeAccessServiceFactory extends AbstractServiceHandler implements TransferQueue {
    /**
     * Index 0 is logged when service creation fails, and index 1 is logged by the constructor.
     */
    private static final String[] messages;

    public TimeAccessServiceFactory(EventContext context, String extension, DataFileFactory dataFileFactory) {
        super(context, extension, dataFileFactory);
        logInfo(messages[1]);
        bindEvents();
    }

    /**
     * Descriptors of other types are ignored, so other handlers can serve them. Permission is
     * checked before anything is built, so a denied caller gets PermissionDeniedResponse and no
     * service. Any other failure is logged at WARNING and reported as ErrorResponse instead of
     * propagating.
     */
    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, TimeAccessService.class);
            // The cast holds because supports matched the descriptor's exact class.
            TimeAccessServiceDescriptor descriptor = (TimeAccessServiceDescriptor) request.getDescriptor();
            TimeAccessService service = new TimeAccessService(request.getContext());
            service.setEnabled(descriptor.isEnabled());
            service.setRules(descriptor.getRules());
            request.setService(service);
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logError(messages[0], e);
            request.setError(new  ErrorResponse(e));
        }
    }

    /**
     * Snapshots a live service into a new descriptor. getRules already returns a copy, so the
     * descriptor does not share the service's list.
     */
    public synchronized void handle(DescriptorRequest request) {
        if (!supports(request.getService())) {
            return;
        }
        TimeAccessService service = (TimeAccessService) request.getService();
        TimeAccessServiceDescriptor descriptor = new TimeAccessServiceDescriptor();
        descriptor.setRules(service.getRules());
        descriptor.setEnabled(service.isEnabled());
        request.setDescriptor(descriptor);
    }

    /**
     * The change event fires only after ServiceManager.start returns, so a failed start fires
     * nothing. Any Throwable is rethrown as a RequestException carrying only its message.
     */
    public void handle(SetTimeAccessRequest event, EventContext context) throws Request.RequestException {
        int i = TimeAccessRule.checkCounter;
        try {
            Domain domain = findDomain(event.getDomainName());
            TimeAccessServiceDescriptor descriptor = event.getDescriptor();
            new ServiceManager(this.context, domain, TimeAccessService.class).start(descriptor);
            fireServiceChanged(domain, descriptor);
        } catch (Throwable t) {
            throw new Request.RequestException(event, t.getMessage());
        }
        if (i != 0) {
            AbstractEvent.counter = AbstractEvent.counter + 1;
        }
    }

    /**
     * Passes this factory's descriptor and service types to denyIfMismatched.
     */
    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, TimeAccessServiceDescriptor.class, TimeAccessService.class);
    }

    @Override
    protected void bindEvents() {
        // Adds SetTimeAccessRequest to the events attached by the base class.
        super.bindEvents();
        ((EventContext) context).attach(this, SetTimeAccessRequest.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return TimeAccessServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        // Uses an exact class match, so only direct TimeAccessService instances get descriptors
        // from this factory.
        return TimeAccessService.class.equals(service.getClass());
    }

    private void fireServiceChanged(Domain domain, TimeAccessServiceDescriptor descriptor) {
        new TimeAccessServiceEvent(domain, descriptor).fire();
    }

    /**
     * Skips building the log record when WARNING is disabled.
     */
    private void logError(String message, Throwable throwable) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, throwable);
        }
    }

    static {
        String[] strings = new String[2];
        strings[0] = decodeStrings(toXorChars(""));
        strings[1] = decodeStrings(toXorChars(""));
        messages = strings;
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 91);
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeStrings(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            int mask;
            switch (i % 5) {
                case 0: mask = 53; break;
                case 1: mask = 75; break;
                case 2: mask = 45; break;
                case 3: mask = 29; break;
                default: mask = 91; break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
