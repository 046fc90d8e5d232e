/*
 * Connects management events to IntegerEventResponder services that hold a maximum-session-uploads
 * value. When a CreateServiceRequest carries exactly a MaxSessionUploadsServiceDescriptor and the
 * permission check passes, the handler builds an IntegerEventResponder from the descriptor's
 * value. A DescriptorRequest for an IntegerEventResponder is answered with a new descriptor made
 * from that service's value. The constructor logs and then binds events, and the overridden
 * bindEvents also binds ServiceBindEvent so that IntegerEventResponder is announced as a service
 * type. Each handle method is synchronized.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.IntegerEventResponder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxSessionUploadsHandler extends AbstractServiceHandler implements ServiceEventHandler {
    /**
     * Two strings built once at class load: index 0 is logged in the constructor, index 1 is the
     * warning text when creation throws.
     */
    private static final String[] encodedStrings = new String[] { decodeStrings(toXorChars("")), decodeStrings(toXorChars("")) };

    public MaxSessionUploadsHandler(EventContext context, String recipient, DataFileFactory dataFileFactory) {
        super(context, recipient, dataFileFactory);
        this.logInfo(encodedStrings[0]);
        this.bindEvents();
    }

    /**
     * Ignores descriptors of any other exact class. Permission failure yields
     * PermissionDeniedResponse, and every other throwable is logged and turned into ErrorResponse,
     * so callers inspect the request instead of catching exceptions.
     */
    public synchronized void handle(CreateServiceRequest request) {
        if (!this.supports(request.getDescriptor())) {
            return;
        }

        try {
            // The permission check precedes the cast, so a denied request creates nothing.
            this.checkPermission(request, IntegerEventResponder.class);
            MaxSessionUploadsServiceDescriptor maxSessionUploadsDescriptor = (MaxSessionUploadsServiceDescriptor) request.getDescriptor();
            request.setService(new IntegerEventResponder(request.getContext(), maxSessionUploadsDescriptor.getValue()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, encodedStrings[1], t);
            request.setError(new ErrorResponse(t));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        // Exact-class match on the service; the cast below assumes it has passed.
        if (!this.matchesService(request.getService())) {
            return;
        }

        IntegerEventResponder maxSessionUploads = (IntegerEventResponder) request.getService();
        request.setDescriptor(new MaxSessionUploadsServiceDescriptor(maxSessionUploads.getValue()));
    }

    public synchronized void handle(AccessEvent e) {
        // Base-class check applied with this handler's descriptor and service types.
        this.denyIfMismatched(e, MaxSessionUploadsServiceDescriptor.class, IntegerEventResponder.class);
    }

    public synchronized void handle(ServiceBindEvent e) {
        e.addServiceType(IntegerEventResponder.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds ServiceBindEvent after the inherited bindings; without it, handle(ServiceBindEvent)
        // would not receive events from the context.
        this.context.bind(ServiceBindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // getClass equality rejects subclasses of the descriptor; a null descriptor throws
        // NullPointerException.
        return MaxSessionUploadsServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean matchesService(Service service) {
        return IntegerEventResponder.class.equals(service.getClass());
    }

    /**
     * Only one-char inputs receive this extra XOR.
     */
    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
            arr[0] ^= 31;
        return arr;
    }

    /**
     * Each char is XORed in place with the value for its index modulo 5, and the result is
     * interned.
     */
    private static String decodeStrings(char[] arr) {
        for (int i = 0, x = arr.length; i < x; i += 1) {
            char c = arr[i];
            switch (i % 5) {
                case 0:
                    c ^= '\026';
                    break;
                case 1:
                    c ^= '=';
                    break;
                case 2:
                    c ^= '9';
                    break;
                case 3:
                    c ^= 'L';
                    break;
                default:
                    c ^= '\037';
            }
            arr[i] = c;
        }
        return new String(arr).intern();
    }
}
