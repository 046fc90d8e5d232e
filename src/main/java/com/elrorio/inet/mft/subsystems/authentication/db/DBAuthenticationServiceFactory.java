/*
 * Answers management events for the database authentication service: a CreateServiceRequest
 * carrying the matching descriptor builds a DBAuthenticationService from its fields, and a
 * DescriptorRequest turns a running service back into a descriptor. An AccessEvent is passed to
 * the superclass's mismatch check, and a ServiceTypeQuery gets this service type added. Every
 * handler is synchronized, so one instance handles one event at a time. The create and descriptor
 * handlers first test for an exact class match and return silently otherwise, leaving the request
 * to other factories.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AccessEvent;
import com.elrorio.inet.mft.management.server.CreateServiceRequest;
import com.elrorio.inet.mft.management.server.DescriptorRequest;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.PermissionDeniedResponse;
import com.elrorio.inet.mft.management.server.ServiceFactory;
import com.elrorio.inet.mft.management.server.ServiceTypeQuery;
import com.elrorio.inet.mft.management.server.AbstractServiceHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class DBAuthenticationServiceFactory extends AbstractServiceHandler implements ServiceFactory {

    /**
     * String constants
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public DBAuthenticationServiceFactory(EventContext context, String prefix, DataFileFactory dataFileFactory) {
        super(context, prefix, dataFileFactory);
        // The constructor logs its creation before binding, so the message appears even if binding
        // fails.
        logInfo(STRINGS[0]);
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            // The permission check runs before the cast and construction, so a denied caller never
            // opens a data source; its PermissionException becomes a PermissionDeniedResponse
            // rather than a generic error.
            checkPermission(request, DBAuthenticationService.class);
            // This cast holds because supports compared the descriptor's exact class.
            DBAuthenticationServiceDescriptor descriptor = (DBAuthenticationServiceDescriptor)request.getDescriptor();
            request.setService(
                new DBAuthenticationService(
                    request.getContext(), descriptor.getUrl(),
                    descriptor.getUsername(), descriptor.getPassword(),
                    descriptor.getSql(), descriptor.getStatementType(), descriptor.getAccountTemplate(), descriptor
                    .getHasher()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            // Throwable is caught so that any construction failure, such as an Assert rejecting an
            // argument or the pooled data source failing, is logged and set on the request instead
            // of escaping handle.
            logger.log(Level.WARNING, STRINGS[1], e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!supports(request.getService())) {
            return;
        }
        DBAuthenticationService s = (DBAuthenticationService)request.getService();
        // The argument order differs from the service constructor: template comes before the
        // hasher and statement type comes last. The hasher is kept only as its class name, or null
        // when none is configured.
        request.setDescriptor(
            new DBAuthenticationServiceDescriptor(
                s.getUri(), s.getUsername(), s.getPassword(), s.getSqlPattern(), s.getTemplate(),
                s.getHasher() != null ? s.getHasher().getClass().getName() : null, s.getStatementType()));
    }

    public synchronized void handle(AccessEvent request) {
        denyIfMismatched(request, DBAuthenticationServiceDescriptor.class, DBAuthenticationService.class);
    }

    public synchronized void handle(ServiceTypeQuery request) {
        request.addServiceType(DBAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // ServiceTypeQuery is bound here on top of whatever the superclass binds, so this factory
        // also answers type listings.
        context.bind(ServiceTypeQuery.class, this);
    }

    /**
     * Return true if the given descriptor is supported by this handler.
     *
     * @param d - the desciptor
     * @return - true if the given descriptor is supported by this handler.
     */
    @Override
    protected boolean supports(ServiceDescriptor d) {
        // Exact class equality rather than instanceof, so descriptor subclasses are not claimed by
        // this factory.
        return DBAuthenticationServiceDescriptor.class.equals(d.getClass());
    }

    /**
     * Return true if this handler can create the given service.
     *
     * @param s - the service
     * @return - true if this handler can create the given service
     */
    private boolean supports(Service s) {
        return DBAuthenticationService.class.equals(s.getClass());
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x4a here and then again by decode's key at
            // index 0.
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // XOR-decodes the given characters with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical shared instance of each decoded constant.
        return new String(chars).intern();
    }

}
