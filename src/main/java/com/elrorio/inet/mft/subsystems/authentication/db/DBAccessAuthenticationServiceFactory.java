/*
 * Serves the management event system as the factory for DBAccessAuthenticationService. It builds
 * the service from a DBAccessAuthenticationServiceDescriptor, turns a running service back into
 * such a descriptor, checks access events for matching types, and adds the service type to
 * ServiceTypeQuery. The constructor logs and then binds events, and after that the handlers are
 * called through the context. Each handler is synchronized on the factory, so they run one at a
 * time. Failures during creation are returned on the request as error responses rather than
 * thrown.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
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

public class DBAccessAuthenticationServiceFactory extends AbstractServiceHandler implements ServiceFactory {
    /**
     * Index 0 is the log message for a failed creation, and index 1 is the startup log message.
     */
    private static final String[] messageStrings =
            {xorToString(toXorChars("")),
                    xorToString(toXorChars(""))};

    public DBAccessAuthenticationServiceFactory(EventContext context, String encryptionAlgorithm, DataFileFactory factory) {
        super(context, encryptionAlgorithm, factory);
        logInfo(messageStrings[1]);
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        // Requests carrying any other descriptor type are ignored and left untouched.
        if (!supports(request.getDescriptor())) return;

        try {
            // The permission check comes before the cast and construction, so a denied caller
            // never causes a service to be created.
            checkPermission(request, DBAccessAuthenticationService.class);
            DBAccessAuthenticationServiceDescriptor descriptor = (DBAccessAuthenticationServiceDescriptor) request.getDescriptor();
            request.setService(new DBAccessAuthenticationService(request.getContext(), descriptor.getUrl(), descriptor.getAccountTemplate()));
        } catch (PermissionException ignored) {
            // Denial is reported as PermissionDeniedResponse without logging. Any other Throwable,
            // including a failure in the service constructor, is logged as a warning and set on
            // the request as an ErrorResponse.
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, messageStrings[0], t);
            request.setError(new ErrorResponse(t));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!supports(request.getService())) return;
        DBAccessAuthenticationService service = (DBAccessAuthenticationService) request.getService();
        // Rebuilds the descriptor from the service's current url and template, the same two values
        // the create handler passes to the constructor.
        request.setDescriptor(new DBAccessAuthenticationServiceDescriptor(service.getUrl(), service.getTemplate()));
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, DBAccessAuthenticationServiceDescriptor.class, DBAccessAuthenticationService.class);
    }

    public synchronized void handle(ServiceTypeQuery request) {
        request.addServiceType(DBAccessAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // ServiceTypeQuery is bound here in addition to whatever the superclass binds, so this
        // factory adds its type to every such query it receives.
        context.bind(ServiceTypeQuery.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Compares exact classes, so a subclass of the descriptor is not supported.
        return DBAccessAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        // The same exact-class rule applies to services; the descriptor handler relies on it
        // before casting.
        return DBAccessAuthenticationService.class.equals(service.getClass());
    }

    // Decodes the XOR-obfuscated entries of the string table.
    private static char[] toXorChars(String toConvert) {
        // Follows the same scheme as the service's helpers but with different keys: a
        // one-character input is first XORed with 4.
        char[] xored = toConvert.toCharArray();
        if (xored.length == 1) {
            xored[0] ^= 4;
        }
        return xored;

    }

    private static String xorToString(char[] xored) {
        char[] str = xored;
        // By index mod 5 the keys are 122, 3, 46, 6 and 4. For example, index 6 gives 6 % 5 = 1,
        // so it uses 3.
        for (int i = 0, unxoredLength = str.length; i < unxoredLength; i++)
            str[i] ^= (char) (i % 5 == 0 ? 122 : (i % 5 == 1 ? 3 : (i % 5 == 2 ? 46 : (i % 5 == 3 ? 6 : 4))));
        return new String(str).intern();
    }
}
