/*
 * Handles management events for custom authentication services. It builds a
 * CustomAuthenticationService from a matching descriptor, turns a running service back into a
 * descriptor, checks access and advertises the service type. Matching is by exact class, so the
 * handlers ignore other service types and subclasses. All handlers are synchronized on the
 * factory.
 */
package com.elrorio.inet.mft.subsystems.authentication.custom;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.AccessEvent;
import com.elrorio.inet.mft.management.server.ServiceTypeQuery;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.inet.mft.management.server.ServiceFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class CustomAuthenticationServiceFactory extends AbstractServiceHandler implements ServiceFactory {


    /**
     * Two messages decoded at class load: index 0 is logged on construction, and index 1 goes with
     * creation failures.
     */
    private static final String[] encodedMessages;

    static {

        String r0;
        String r1;

        ; r0 = decodeStrings(toXorChars(""));
        ; r1 = decodeStrings(toXorChars(""));
        ;

        final String[] strs = {r0, r1};
        encodedMessages = strs;
    }

    public CustomAuthenticationServiceFactory(EventContext eventContext, String s, DataFileFactory props) {
        super(eventContext, s, props);
        logInfo(encodedMessages[0]);
        bindEvents();
    }

    /**
     * Checks permission before building the service. A PermissionException gives a
     * permission-denied response. Any other Throwable, including one from the service constructor,
     * is logged and returned as an ErrorResponse instead of propagating.
     */
    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, CustomAuthenticationService.class);
            CustomAuthenticationServiceDescriptor descriptor =
                    (CustomAuthenticationServiceDescriptor)request.getDescriptor();
            request.setService(new CustomAuthenticationService(
                    request.getDomainContext(),
                    descriptor.getAuthentication(),
                    descriptor.getAccountTemplate()
            ));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, encodedMessages[1], e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!supports(request.getService())) {
            return;
        }
        CustomAuthenticationService authenticationService =
                (CustomAuthenticationService)request.getService();
        // Records only the implementation's class name, not the object, together with the template
        // name.
        request.setDescriptor(new CustomAuthenticationServiceDescriptor(
                authenticationService.getImplementation().getClass().getName(),
                authenticationService.getTemplate()
        ));
    }

    public synchronized void handle(AccessEvent request) {
        // Delegates to the base helper with the descriptor and service classes this factory
        // handles.
        denyIfMismatched(request, CustomAuthenticationServiceDescriptor.class, CustomAuthenticationService.class);
    }

    public synchronized void handle(ServiceTypeQuery request) {
        request.addServiceType(CustomAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds the ServiceTypeQuery binding on top of the base class's bindings so the type query
        // reaches handle.
        context.bind(ServiceTypeQuery.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses exact class equality, so a subclass of the descriptor is not supported.
        return CustomAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return CustomAuthenticationService.class.equals(service.getClass());
    }

    /**
     * Works the same way as the service's helper, but a single char is XORed with 57.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 57;
        }
        return chars;
    }

    /**
     * Keys cycle by index modulo 5 as 110, 50, 42, 115 and then 57, so index 6 uses 50. The result
     * is interned.
     */
    private static String decodeStrings(char[] source) {
        for (int i = 0, length = source.length; i < length; ++i) {
            char c = (char)(i % 5);
            int k = c == 0 ? 110 : c == 1 ? 50 : c == 2 ? 42 : c == 3 ? 115 : 57;
            source[i] = (char)(source[i] ^ k);
        }
        return new String(source).intern();
    }

}
