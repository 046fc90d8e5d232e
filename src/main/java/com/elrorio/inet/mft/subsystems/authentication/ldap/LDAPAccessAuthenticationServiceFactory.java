/*
 * Connects the LDAP authentication service to the management server. It builds an
 * LDAPAccessAuthenticationService from its descriptor on CreateServiceRequest, turns such a
 * service back into a descriptor on DescriptorRequest, vets AccessEvent and lists the service type
 * on ServiceTypeQuery. The create and descriptor handlers first filter by exact class, so requests
 * for other service types pass through untouched. All four handlers are synchronized on the
 * factory. The constructor logs and then binds events, adding the ServiceTypeQuery binding to
 * those the base handler makes.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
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

public class LDAPAccessAuthenticationServiceFactory extends AbstractServiceHandler implements ServiceFactory {

    public LDAPAccessAuthenticationServiceFactory(EventContext context, String managementServiceName, DataFileFactory dataFileFactory) {
        super(context, managementServiceName, dataFileFactory);
        logInfo(stringTable[0]);
        // Bound last, after logging, so events arrive only once construction is done.
        bindEvents();
    }

    @Override
    public synchronized void handle(CreateServiceRequest createRequest) {
        // Descriptors for other service types are left to other factories, and the request is not
        // touched.
        if (!supports(createRequest.getDescriptor()))
            return;

        try {
            // Permission is checked against the service class before anything is built.
            checkPermission(createRequest, LDAPAccessAuthenticationService.class);
            LDAPAccessAuthenticationServiceDescriptor descriptor = (LDAPAccessAuthenticationServiceDescriptor) createRequest.getDescriptor();
            // Constructor validation failures, such as a port outside 1 to 65535 or an empty host,
            // land in the Throwable branch as an ErrorResponse.
            createRequest.setService(
                    new LDAPAccessAuthenticationService(
                            createRequest.getContext(),
                            descriptor.getHost(),
                            descriptor.getPort(),
                            descriptor.getUseSsl(),
                            descriptor.getUserDNPattern(),
                            descriptor.getAccountTemplate(),
                            descriptor.getEmptyPasswordAllowed()
                    )
            );
        } catch (PermissionException ignored) {
            createRequest.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            // Any other failure is logged at WARNING and returned to the requester instead of
            // propagating.
            logger.log(Level.WARNING, stringTable[1], e);
            createRequest.setError(new ErrorResponse(e));
        }
    }

    @Override
    public synchronized void handle(DescriptorRequest descriptorRequest) {
        if (!supports(descriptorRequest.getService()))
            return;

        final LDAPAccessAuthenticationService service = (LDAPAccessAuthenticationService) descriptorRequest.getService();
        // The descriptor constructor takes userDNPattern and template before useSsl and the
        // empty-password flag. That differs from the order of the service constructor, so the two
        // argument lists are not interchangeable.
        descriptorRequest.setDescriptor(new LDAPAccessAuthenticationServiceDescriptor(
                service.getHost(),
                service.getPort(),
                service.getUserDNPattern(),
                service.getTemplate(),
                service.isUseSsl(),
                service.isEmptyPasswordAllowed()
        ));
    }

    @Override
    public synchronized void handle(AccessEvent accessEvent) {
        // Hands this factory's descriptor and service classes to the base class check.
        denyIfMismatched(accessEvent, LDAPAccessAuthenticationServiceDescriptor.class, LDAPAccessAuthenticationService.class);
    }

    @Override
    public synchronized void handle(ServiceTypeQuery typeQuery) {
        // Adds this factory's service type on every query, without any filtering.
        typeQuery.addServiceType(LDAPAccessAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // The ServiceTypeQuery binding is added on top of the base bindings, so queries reach this
        // factory.
        context.bind(ServiceTypeQuery.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // The exact class comparison means subclasses of the descriptor are not supported.
        return LDAPAccessAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        // The same exact-class rule applies to services, so subclasses are ignored.
        return LDAPAccessAuthenticationService.class.equals(service.getClass());
    }

    /**
     * Slot 0 is logged when the factory is constructed, and slot 1 accompanies the warning for a
     * failed creation.
     */
    private static final String[] stringTable = new String[2];

    static {
        stringTable[0] = decodeStrings(toXorChars(""));
        stringTable[1] = decodeStrings(toXorChars(""));
    }

    // single-character strings get an extra XOR before decoding
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // A lone character c ends as c ^ 124 ^ 35 once decodeStrings has also run.
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 124);
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeStrings(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // The same in-place positional XOR as in the service class, but with different key
            // values.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 35 : i % 5 == 1 ? 104 : i % 5 == 2 ? 53 : i % 5 == 3 ? 37 : 124));
        }
        // Interning returns the canonical instance for equal strings.
        return new String(chars).intern();
    }
}
