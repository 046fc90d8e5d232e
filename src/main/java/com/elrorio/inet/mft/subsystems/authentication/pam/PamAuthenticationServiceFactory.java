/*
 * Creates, describes and type-checks PAM authentication services in answer to management-server
 * requests. Each request handler first tests, by exact class equality, whether the descriptor or
 * service is a PAM one, and returns without touching the request if it is not. Creation reads the
 * template and debug flag from the descriptor, and the descriptor request rebuilds a descriptor
 * from a live service's state, so the two handlers mirror each other. The constructor logs a
 * message and then binds events. The override adds a ServiceTypeQuery binding after the inherited
 * ones, so the factory reports its service class. All handlers are synchronized on the factory, so
 * its requests run one at a time.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.inet.mft.management.server.AccessEvent;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.inet.mft.management.server.ServiceFactory;
import com.elrorio.inet.mft.management.server.ServiceTypeQuery;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class PamAuthenticationServiceFactory
        extends AbstractServiceHandler
        implements ServiceFactory {

    /**
     * Built once at class load by passing each literal through toXorChars and then decode. Entry 0
     * is logged at construction, and entry 1 is the warning text for creation failures.
     */
    private static final String[] strings = {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public PamAuthenticationServiceFactory(EventContext context, String namespace, DataFileFactory dataFileFactory) {
        super(context, namespace, dataFileFactory);
        logInfo(strings[0]);
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor()))
            return;
        try {
            // A PermissionException raised here becomes a PermissionDeniedResponse. Any other
            // failure, including the descriptor cast below, is logged and wrapped in an
            // ErrorResponse.
            checkPermission(request, PamAuthenticationService.class);
            PamAuthenticationServiceDescriptor descriptor = (PamAuthenticationServiceDescriptor) request.getDescriptor();
            // The new service takes the request's domain and the descriptor's template and debug
            // flag. If anything above throws, no service is set.
            request.setService(new PamAuthenticationService(request.getDomain(), descriptor.getAccountTemplate(), descriptor.isDebugEnabled()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            // Catching Throwable means Errors thrown during construction are also logged and
            // reported back in the request rather than propagated.
            logger.log(Level.WARNING, strings[1], e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!supports(request.getService()))
            return;

        PamAuthenticationService service = (PamAuthenticationService) request.getService();
        // The constructor's argument order is the debug flag first and then the template, which is
        // the reverse of the service constructor used in creation.
        request.setDescriptor(new PamAuthenticationServiceDescriptor(service.isDebugEnabled(),
                service.getTemplate()));
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, PamAuthenticationServiceDescriptor.class, PamAuthenticationService.class);
    }

    public synchronized void handle(ServiceTypeQuery query) {
        query.addServiceType(PamAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceTypeQuery.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // The comparison uses getClass equality rather than instanceof, so subclasses of the
        // descriptor are not claimed. A null descriptor throws NullPointerException.
        return PamAuthenticationServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean supports(Service service) {
        return PamAuthenticationService.class.equals(service.getClass());
    }

    /**
     * Only a one-character string has its character XORed with 0x3f; other lengths pass through
     * unchanged. toCharArray returns a new array, so decode may change it in place.
     */
    private static char[] toXorChars(String s) {
        char b[] = s.toCharArray();
        if (b.length == 1)
            b[0] ^= 0x3f;
        return b;
    }

    /**
     * XORs each character with one of five keys chosen by index mod 5; for example, index 7 gives
     * 7 % 5 = 2, so the key is '\027'. The result is interned, so equal strings share one
     * instance.
     */
    private static String decode(char k[]) {
        int iterator = 0;
        for (int length = k.length; length > iterator; iterator++) {
            switch (iterator % 5) {
                case 0:
                    k[iterator] ^= '9';
                    break;

                case 1:
                    k[iterator] ^= 'z';
                    break;

                case 2:
                    k[iterator] ^= '\027';
                    break;

                case 3:
                    k[iterator] ^= '\026';
                    break;

                default:
                    k[iterator] ^= '?';
                    break;
            }
        }

        return (new String(k)).intern();
    }
}
