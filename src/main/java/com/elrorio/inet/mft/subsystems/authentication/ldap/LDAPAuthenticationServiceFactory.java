package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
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

/**
 * Factory for creation of LDAP based authentication service
 *
 * @see ServiceFactory
 */
public class LDAPAuthenticationServiceFactory extends AbstractServiceHandler implements ServiceFactory {

    private static final String[] stringTable;

    // Static Initialization
    static {
        String strings[] = new String[2];
        strings[0] = decodeStrings(toXorChars(""));
        strings[1] = decodeStrings(toXorChars(""));
        stringTable = strings;
    }


    /**
     * Creates new LDAPAuthenticationServiceFactory with provided event context
     * and data file factory
     *
     * @param context      event context
     * @param peerChannel  name passed to the base handler
     * @param dataFactory  data file factory
     */
    public LDAPAuthenticationServiceFactory(EventContext context, String peerChannel, DataFileFactory dataFactory) {
        super(context, peerChannel, dataFactory);
        logInfo(stringTable[0]);
        bindEvents();
    }

    /**
     * Handles system request for creation of LDAP authentication service with
     * provided service descriptor.
     *
     * @param request system request for descriptor-based service creation
     */
    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor()))
            return;

        try {
            checkPermission(request, LDAPAuthenticationService.class);

            LDAPAuthenticationServiceDescriptor descriptor = (LDAPAuthenticationServiceDescriptor) request.getDescriptor();
            LDAPAuthenticationService ldapAuthenticationService = new LDAPAuthenticationService(
                    request.getDomain(), descriptor.getHost(), descriptor.getPort(),
                    descriptor.getUseSsl(), descriptor.getUserDN(),
                    descriptor.getSearchUserDN(), descriptor.getPassword(),
                    descriptor.getBaseDN(), descriptor.getFilter(),
                    descriptor.getAccountTemplate(), descriptor.getHasher());

            request.setService(ldapAuthenticationService);

        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, stringTable[1], e);
            request.setError(new ErrorResponse(e));
        }
    }

    /**
     * Handles system request for retrieval of LDAP service descriptor
     * representing provided service
     *
     * @param request system request for descriptor retrieval
     */
    public synchronized void handle(DescriptorRequest request) {
        if (!supports(request.getService()))
            return;

        LDAPAuthenticationService service = (LDAPAuthenticationService) request.getService();
        LDAPAuthenticationServiceDescriptor descriptor = new LDAPAuthenticationServiceDescriptor(
                service.getHost(), service.getPort(), service.getUserDN(),
                service.getSearchUserDN(), service.getPassword(), service.getBaseDN(),
                service.getFilterPattern(), service.getTemplate(),
                service.getHasher() != null ? service.getHasher().getClass().getName() : null,
                service.isUseSsl());
        request.setDescriptor(descriptor);
    }

    /**
     * Handles system access event for the supported descriptor and service types
     *
     * @param event system access event
     */
    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, LDAPAuthenticationServiceDescriptor.class, LDAPAuthenticationService.class);
    }

    /**
     * Handles system event about service type query by adding
     * the LDAP authentication service type.
     *
     * @param query service type query
     */
    public synchronized void handle(ServiceTypeQuery query) {
        query.addServiceType(LDAPAuthenticationService.class);
    }

    /**
     * Binds to service type query events
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceTypeQuery.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return LDAPAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return LDAPAuthenticationService.class.equals(service.getClass());
    }

    // XOR Decode Utilities
    private static char[] toXorChars(String toConvert){
        char[] result = toConvert.toCharArray();
        char xorByte;
        if(result.length == 1){
            xorByte = (char) 61;
            result[0] = (char) (result[0] ^ xorByte);
        }
        return result;
    }

    private static String decodeStrings(char[] toDecode){
        char[] xorStrings = toDecode;
        for(int i = 0, len = xorStrings.length; i < len; i++){
            char xorByte;
            switch(i%5){
                case 0:
                    xorByte = (char) 85;
                    break;
                case 1:
                    xorByte = (char) 55;
                    break;
                case 2:
                    xorByte = (char) 98;
                    break;
                case 3:
                    xorByte = (char) 89;
                    break;
                default:
                    xorByte = (char) 61;
                    break;
            }
            xorStrings[i] = (char) (xorStrings[i] ^ xorByte);
        }
        return new String(xorStrings).intern();
    }

}
