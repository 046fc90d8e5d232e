/*
 * Links management events to PerIpConnectionLimit services. A CreateServiceRequest whose
 * descriptor class is exactly MaxIPConnectionsServiceDescriptor becomes a new PerIpConnectionLimit
 * built from the descriptor's value. A DescriptorRequest for such a service receives a new
 * descriptor holding the service's value, so creating and describing form a round trip. The
 * constructor logs and then calls bindEvents, whose override adds ServiceBindEvent to the
 * inherited bindings so the handler can report PerIpConnectionLimit as a service type. Every
 * handle method synchronizes on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PerIpConnectionLimit;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxIPConnectionsHandler extends AbstractServiceHandler implements ServiceEventHandler {
    /**
     * Two messages decoded once at class load: index 0 is logged when the handler is constructed,
     * and index 1 goes with the warning logged when service creation fails.
     */
    private static final String[] encodedStrings = new String[] { decodeStrings(toXorChars("")), decodeStrings(toXorChars("")) };

    public MaxIPConnectionsHandler(EventContext context, String recipient, DataFileFactory dataFileFactory) {
        super(context, recipient, dataFileFactory);
        this.logInfo(encodedStrings[0]);
        this.bindEvents();
    }

    /**
     * Requests for other descriptor classes return at once, so many handlers can receive the same
     * event. A denied permission becomes a PermissionDeniedResponse, and any other throwable is
     * logged and wrapped in an ErrorResponse, so no exception reaches the caller.
     */
    public synchronized void handle(CreateServiceRequest request) {
        if (!this.supports(request.getDescriptor())) {
            return;
        }

        try {
            // The permission is checked before the cast and construction, so a denied request
            // never creates a service.
            checkPermission(request, PerIpConnectionLimit.class);
            MaxIPConnectionsServiceDescriptor maxIPConnectionsDescriptor = (MaxIPConnectionsServiceDescriptor) request.getDescriptor();
            request.setService(new PerIpConnectionLimit(request.getContext(), maxIPConnectionsDescriptor.getValue()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, encodedStrings[1], t);
            request.setError(new ErrorResponse(t));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        // The class must match exactly, so subclasses of PerIpConnectionLimit are ignored; the
        // cast below depends on this check.
        if (!matchesService(request.getService())) {
            return;
        }

        PerIpConnectionLimit maxIPConnections = (PerIpConnectionLimit) request.getService();
        request.setDescriptor(new MaxIPConnectionsServiceDescriptor(maxIPConnections.getValue()));
    }

    public synchronized void handle(AccessEvent e) {
        // Passes the descriptor and service types owned by this handler to the base-class check.
        this.denyIfMismatched(e, MaxIPConnectionsServiceDescriptor.class, PerIpConnectionLimit.class);
    }

    public synchronized void handle(ServiceBindEvent e) {
        e.addServiceType(PerIpConnectionLimit.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceBindEvent.class, this);
    }

    /**
     * Uses getClass equality rather than instanceof, so descriptor subclasses are not supported; a
     * null descriptor throws NullPointerException here.
     */
    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return MaxIPConnectionsServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean matchesService(Service service) {
        return PerIpConnectionLimit.class.equals(service.getClass());
    }

    /**
     * Only a one-char input is XORed here before decodeStrings; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
            arr[0] ^= 80;
        return arr;
    }

    /**
     * XORs each char in place with one of five fixed values picked by index modulo 5, then interns
     * the resulting string.
     */
    private static String decodeStrings(char[] arr) {
        for (int i = 0, x = arr.length; i < x; i += 1) {
            char c = arr[i];
            switch (i % 5) {
                case 0:
                    c ^= 103;
                    break;
                case 1:
                    c ^= 68;
                    break;
                case 2:
                    c ^= 16;
                    break;
                case 3:
                    c ^= 91;
                    break;
                default:
                    c ^= 80;
            }
            arr[i] = c;
        }
        return new String(arr).intern();
    }
}
