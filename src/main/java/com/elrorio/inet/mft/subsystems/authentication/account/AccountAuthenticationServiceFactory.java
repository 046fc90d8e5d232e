/*
 * Handles management events for the account authentication service type: it creates an instance
 * for a domain, supplies its descriptor, checks access, and adds the type to service-type queries.
 * All handlers are synchronized on the factory, so they run one at a time. Descriptors and
 * services are matched by exact class. The public static enabled flag is read and changed by
 * AccountAuthenticationService.
 */
package com.elrorio.inet.mft.subsystems.authentication.account;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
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

public class AccountAuthenticationServiceFactory extends AbstractServiceHandler implements ServiceFactory {

    public AccountAuthenticationServiceFactory(EventContext context, String service, DataFileFactory dataFileFactory) {
        super(context, service, dataFileFactory);
        // The creation message is logged before events are bound.
        logInfo(strings[0]);
        bindEvents();
    }

    /**
     * AccountAuthenticationService reads and writes this flag; nothing in this class does.
     */
    public static boolean enabled;
    private static final String[] strings = new String[]{
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))
    };

    public synchronized void handle(CreateServiceRequest createRequest) {
        // Descriptors of other types are ignored here and left for other factories.
        if (!supports(createRequest.getDescriptor()))
            return;

        try {
            // The permission check runs before construction, so no service is built for a denied
            // request.
            checkPermission(createRequest, AccountAuthenticationService.class);
            createRequest.setService(new AccountAuthenticationService(createRequest.getDomain()));
        } catch (PermissionException e){
            createRequest.setError(new PermissionDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[1], t);
            createRequest.setError(new ErrorResponse(t));
        }
    }


    public synchronized void handle(DescriptorRequest descriptorRequest) {
        if (!supports(descriptorRequest.getService()))
            return;

        descriptorRequest.setDescriptor(new AccountAuthenticationServiceDescriptor());
    }


    public synchronized void handle(AccessEvent accessEvent) {
        denyIfMismatched(accessEvent, AccountAuthenticationServiceDescriptor.class, AccountAuthenticationService.class);
    }


    public synchronized void handle(ServiceTypeQuery queryRequest) {
        queryRequest.addServiceType(AccountAuthenticationService.class);
    }


    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Only ServiceTypeQuery is bound here, on top of what the parent binds.
        context.bind(ServiceTypeQuery.class, this);
    }


    @Override
    protected boolean supports(ServiceDescriptor d) {
        // The class test is exact, so a subclass of the descriptor returns false.
        return AccountAuthenticationServiceDescriptor.class.equals(d.getClass());
    }


    private boolean supports(Service s) {
        // The class test is exact, so only an AccountAuthenticationService itself matches, not a
        // subclass.
        return AccountAuthenticationService.class.equals(s.getClass());
    }

    private static char[] toXorChars(String str){
        char[] chars = str.toCharArray();
        // A one-character string is XORed with 'Y'; the key cycle below is 'v', ')', 'Z', 'L',
        // 'Y'.
        if(chars.length==1)
            chars[0] ^= 'Y' ;
        return chars;
    }

    // decodes an XOR-masked entry of the string table
    private static String decodeStrings(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^=  switch (i % '\005') {
                case 0 -> 'v';
                case 1 -> ')';
                case 2 -> 'Z';
                case 3 -> 'L';
                default -> 'Y';
            };
        }
        return (new String(chars)).intern();
    }

}
