/*
 * Connects management events to IntValueHandler services that hold a maximum-session-downloads
 * value. A CreateServiceRequest with a MaxSessionDownloadsServiceDescriptor, matched by exact
 * class, yields a new IntValueHandler built from the descriptor's value once the permission check
 * passes. A DescriptorRequest for an IntValueHandler gets a fresh descriptor built from that
 * service's value. Construction logs a message and then binds events, and the bindEvents override
 * adds ServiceBindEvent on top of the base bindings. All handlers are synchronized on the
 * instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.IntValueHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxSessionDownloadsHandler extends AbstractServiceHandler implements ServiceEventHandler {
    /**
     * Decoded once per class: entry 0 is the startup log message and entry 1 the warning text for
     * a failed creation.
     */
    private static final String[] encodedStrings = new String[] { decodeStrings(toXorChars("")), decodeStrings(toXorChars("")) };

    public MaxSessionDownloadsHandler(EventContext context, String recipient, DataFileFactory dataFileFactory) {
        super(context, recipient, dataFileFactory);
        this.logInfo(encodedStrings[0]);
        this.bindEvents();
    }

    /**
     * Returns silently for foreign descriptors. Failures never propagate: a PermissionException
     * becomes PermissionDeniedResponse, and any other throwable is logged at WARNING and stored as
     * ErrorResponse.
     */
    public synchronized void handle(CreateServiceRequest request) {
        if (!this.supports(request.getDescriptor())) {
            return;
        }

        try {
            // Checking first means a denied caller never reaches the cast or the IntValueHandler
            // constructor.
            this.checkPermission(request, IntValueHandler.class);
            MaxSessionDownloadsServiceDescriptor maxSessionDownloadsDescriptor = (MaxSessionDownloadsServiceDescriptor) request.getDescriptor();
            request.setService(new IntValueHandler(request.getContext(), maxSessionDownloadsDescriptor.getValue()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, encodedStrings[1], t);
            request.setError(new ErrorResponse(t));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        // Exact-class test; the IntValueHandler cast below depends on it, and services of other
        // classes are left for other handlers.
        if (!this.matchesService(request.getService())) {
            return;
        }

        IntValueHandler maxSessionDownloads = (IntValueHandler) request.getService();
        request.setDescriptor(new MaxSessionDownloadsServiceDescriptor(maxSessionDownloads.getValue()));
    }

    public synchronized void handle(AccessEvent e) {
        // Delegates to the base class, naming the descriptor and service types this handler owns.
        this.denyIfMismatched(e, MaxSessionDownloadsServiceDescriptor.class, IntValueHandler.class);
    }

    public synchronized void handle(ServiceBindEvent e) {
        e.addServiceType(IntValueHandler.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // The base bindings come first, then ServiceBindEvent, so handle(ServiceBindEvent) can add
        // IntValueHandler to the known service types.
        this.context.bind(ServiceBindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class equality, not instanceof, so subclasses of the descriptor are not claimed.
        return MaxSessionDownloadsServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean matchesService(Service service) {
        return IntValueHandler.class.equals(service.getClass());
    }

    /**
     * Applies an extra XOR only when the input has exactly one char.
     */
    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
            arr[0] ^= '\024';
        return arr;
    }

    /**
     * XORs each char with one of five fixed values selected by index modulo 5, writing back in
     * place, and returns the interned string.
     */
    private static String decodeStrings(char[] arr) {
        for (int i = 0, x = arr.length; i < x; i += 1) {
            char c = arr[i];
            switch (i % 5) {
                case 0:
                    c ^= '$';
                    break;
                case 1:
                    c ^= 'R';
                    break;
                case 2:
                    c ^= '#';
                    break;
                case 3:
                    c ^= 'M';
                    break;
                default:
                    c ^= '\024';
            }
            arr[i] = c;
        }
        return new String(arr).intern();
    }
}
