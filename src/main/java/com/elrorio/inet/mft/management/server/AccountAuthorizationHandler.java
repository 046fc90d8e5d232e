/*
 * Handles the account authorization service. It builds a LoginThrottle from an
 * AccountAuthorizationServiceDescriptor on a CreateServiceRequest, and turns a running
 * LoginThrottle back into such a descriptor on a DescriptorRequest. Storing, deleting and querying
 * descriptors come from the base class. On top of that, this class answers ServiceBindEvent by
 * adding LoginThrottle as a service type. It denies an access event for its descriptor when the
 * domain already has a throttle.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LoginThrottle;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

/**
 * Handles creation and storing of the account authorization service.
 */
public class AccountAuthorizationHandler extends AbstractServiceHandler
        implements ServiceEventHandler {

    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare(""))
    };

    /**
     * rootPath becomes the base class name used when opening the data store.
     */
    public AccountAuthorizationHandler(EventContext context, String rootPath,
                                       DataFileFactory dataFileFactory) {
        super(context, rootPath, dataFileFactory);
        logInfo(strings[1]);
        // Binding comes last, so events reach this handler only after construction has set every
        // field.
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest event) {
        if (!supports(event.getDescriptor())) {
            return;
        }

        try {
            // The permission check runs before the cast and construction, so a denied request
            // never creates a throttle.
            checkPermission(event, LoginThrottle.class);
            AccountAuthorizationServiceDescriptor descriptor = (AccountAuthorizationServiceDescriptor)
                    event.getDescriptor();

            // The descriptor's three values go to the LoginThrottle constructor in this order. The
            // DescriptorRequest handler reads them back as max failures, failure window and
            // lockout millis.
            event.setService(new LoginThrottle(event.getDomain(),
                    descriptor.getMaxAttempts(),
                    descriptor.getMaxTimeout(),
                    descriptor.getRestoringTimeout()));
        } catch (PermissionException ex) {
            // PermissionException is thrown when the access event is denied
            event.setError(new PermissionDeniedResponse());
        } catch (Throwable ex) {
            serviceLogger.log(Level.WARNING, strings[0], ex);
            event.setError(new ErrorResponse(ex));
        }
    }

    public synchronized void handle(DescriptorRequest event) {
        // Exact class match, so a subclass of LoginThrottle is ignored here.
        if (!isAccountService(event.getService())) {
            return;
        }

        LoginThrottle throttle = (LoginThrottle) event.getService();

        event.setDescriptor(new AccountAuthorizationServiceDescriptor(throttle.getMaxFailures(),
                throttle.getFailureWindow(),
                throttle.getLockoutMillis()));
    }

    public synchronized void handle(AccessEvent event) {
        // A request for this descriptor type is denied when the domain already holds a
        // LoginThrottle.
        denyIfMismatched(event, AccountAuthorizationServiceDescriptor.class, LoginThrottle.class);
    }

    public synchronized void handle(ServiceBindEvent e) {
        e.addServiceType(LoginThrottle.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds ServiceBindEvent to the six bindings made by the base class.
        context.bind(ServiceBindEvent.class, this);
    }

    /**
     * Specifies if a particular ServiceDescriptor instance is supported
     * by this ServiceHandler implementation.
     *
     * @param descriptor a ServiceDescriptor instance to use to determine
     *                   support.
     * @return true if servicing should be performed for the specified instance,
     *         else false.
     */
    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // The descriptor must be non-null, since getClass is called on it.
        return AccountAuthorizationServiceDescriptor.class.equals(
                descriptor.getClass());
    }

    private boolean isAccountService(Service service) {
        return LoginThrottle.class.equals(service.getClass());
    }

    // Decodes the masked string constants.
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x27;
        }
        return cs;
    }

    /**
     * Uses the same five-key cycling XOR as the base class, but with this class's own keys.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 39;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
