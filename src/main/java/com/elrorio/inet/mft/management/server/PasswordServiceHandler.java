/*
 * Connects the password policy service to service-management events. A CreateServiceRequest
 * carrying a PasswordServiceDescriptor yields a new PasswordPolicyEnforcer, and a
 * DescriptorRequest for an existing enforcer gets a fresh descriptor filled from it. AccessEvent
 * checks go to denyIfMismatched, and ConfigEvent registers the enforcer type. All handlers are
 * synchronized on the instance, so requests to one handler run one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordPolicyEnforcer;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class PasswordServiceHandler extends AbstractServiceHandler implements EventListener2 {

    private static final String[] strings = new String[] {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };

    public PasswordServiceHandler(final EventContext context, String name, DataFileFactory storage) {
        super(context, name, storage);
        logInfo(strings[0]);
        bindEvents();
    }

    /**
     * Ignores descriptors of any other exact class so other handlers can answer them. The
     * permission check runs before the enforcer is built. A denial becomes
     * PermissionDeniedResponse without logging, while any other Throwable, including one from the
     * enforcer constructor, is logged and returned as ErrorResponse.
     */
    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, PasswordPolicyEnforcer.class);
            PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) request.getDescriptor();
            PasswordPolicyEnforcer passwordPolicyEnforcer = new PasswordPolicyEnforcer(request.getContext(), descriptor);
            request.setService(passwordPolicyEnforcer);
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable th) {
            logger.log(Level.WARNING, strings[1], th);
            request.setError(new ErrorResponse(th));
        }
    }

    /**
     * Requires a non-null service, since isPolicyService calls getClass on it. writeTo fills a
     * fresh descriptor from the running enforcer's state, and a subclass of the enforcer is not
     * matched.
     */
    public synchronized void handle(DescriptorRequest request) {
        if (!isPolicyService(request.getService())) {
            return;
        }
        PasswordPolicyEnforcer passwordPolicyEnforcer = (PasswordPolicyEnforcer) request.getService();
        PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();
        passwordPolicyEnforcer.writeTo(descriptor);
        request.setDescriptor(descriptor);
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, PasswordServiceDescriptor.class, PasswordPolicyEnforcer.class);
    }

    public synchronized void handle(ConfigEvent event) {
        event.addServiceType(PasswordPolicyEnforcer.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return PasswordServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isPolicyService(Service service) {
        return PasswordPolicyEnforcer.class.equals(service.getClass());
    }

    /**
     * Keeps the superclass bindings and adds ConfigEvent, which handle(ConfigEvent) needs in order
     * to receive those events.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ConfigEvent.class, this);
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0]^0x26);

        return chars;
    }

    private static String decodeStrings(char[] strings) {
        for (int i = 0, j = strings.length; i < j; i++)
            strings[i]^=(char) (i%5 == 3 ? 0x3A : i%5 == 2 ? 0x3D : i%5 == 4 ? 0x26 : i%5 == 1 ? 0x72 : 0x21);
        return new String(strings).intern();
    }
}
