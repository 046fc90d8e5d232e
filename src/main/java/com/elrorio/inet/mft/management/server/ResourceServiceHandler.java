/*
 * Handles resource services on the management side. It builds a ResourceService from a matching
 * descriptor, exports a running service back into a descriptor, and denies access events whose
 * descriptor and service types do not match. Each time a session binds, it is registered for store
 * and delete resource messages, which look up the domain, fire the matching request and send a
 * reply. Every handler is synchronized on the instance, so create, describe, bind, store and
 * delete never overlap on one handler. The constructor logs first and then binds events, so
 * BindEvent handling is live as soon as construction ends.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.resources.AddResourceRequest;
import com.elrorio.inet.mft.resources.DeleteResourceRequest;
import com.elrorio.inet.mft.resources.ResourceService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class ResourceServiceHandler
        extends AbstractServiceHandler
        implements MessageHandler, StoreResourceMsg.Handler, DeleteResourceMsg.Handler {

    /**
     * One static pair of assemblers, shared by every instance and registered on each session at
     * bind time so the session can build both message types.
     */
    protected final static ManagerMsgAssembler[] assemblers = {
            new StoreResourceMsg.Assembler(),
            new DeleteResourceMsg.Assembler()
    };

    /**
     * Key that XORDecodeStrings cycles through: position i uses XOR_STRINGS[i % 5], so position 7
     * uses entry 2.
     */
    private static final char[] XOR_STRINGS = {
            't',
            '\'',
            '6',
            '#',
            'V'};

    /**
     * Built once at class initialisation. Index 2 is the startup log text, 0 the create-failure
     * warning, 3 the store error and 1 the delete error.
     */
    private static final String[] messages = new String[] {
            XORDecodeStrings(toXorChars("")),
            XORDecodeStrings(toXorChars("")),
            XORDecodeStrings(toXorChars("")),
            XORDecodeStrings(toXorChars(""))
    };

    public ResourceServiceHandler(EventContext context, String majorVersion, DataFileFactory factory) {
        super(context, majorVersion, factory);
        logInfo(messages[2]);
        // Binding runs in the constructor after super(...), so the inherited context field is
        // already set.
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest r) {
        // supports() compares exact classes, so a subclass of ResourceServiceDescriptor is ignored
        // here and left to other handlers.
        if (!supports(r.getDescriptor())) {
            return;
        }
        try {
            checkPermission(r, ResourceService.class);
            // This cast cannot fail, because supports() accepted exactly this descriptor class.
            ResourceServiceDescriptor descriptor = (ResourceServiceDescriptor) r.getDescriptor();
            r.setService(new ResourceService(r.getContext(), descriptor));
        } catch (PermissionException e) {
            r.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[0], e);
            r.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest r) {
        if (!isResourceService(r.getService())) {
            return;
        }
        ResourceService service = (ResourceService) r.getService();
        // A fresh descriptor is filled by the service itself, so the request receives the
        // service's current settings.
        ResourceServiceDescriptor descriptor = new ResourceServiceDescriptor();
        service.export(descriptor);
        r.setDescriptor(descriptor);
    }

    public synchronized void handle(AccessEvent e) {
        denyIfMismatched(e, ResourceServiceDescriptor.class, ResourceService.class);
    }

    public synchronized void handle(BindEvent e) {
        Session session = e.getSession();
        session.bind(StoreResourceMsg.class, this);
        session.bind(DeleteResourceMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(StoreResourceMsg msg) {
        try {
            // The domain is resolved first; an unknown name skips firing and registration and
            // takes the DomainNotFound branch instead of the generic error.
            Domain domain = findDomain(msg.getDomainName());
            AddResourceRequest r = new AddResourceRequest(domain, msg.getDescriptor());
            // The request is fired before the service is registered, and success is sent only if
            // both steps finish without throwing.
            r.fire();
            registerService(domain, ResourceService.class);
            sendSuccess(msg.getSession(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), messages[3], e);
        } finally {
            // In finally, so the message is marked handled on success, on either failure reply,
            // and even when a non-Exception Throwable escapes.
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteResourceMsg msg) {
        try {
            // Same flow as the store handler, but the request names the resource to delete instead
            // of carrying a descriptor.
            Domain domain = findDomain(msg.getDomainName());
            DeleteResourceRequest r = new DeleteResourceRequest(domain, msg.getResourceName());
            r.fire();
            registerService(domain, ResourceService.class);
            sendSuccess(msg.getSession(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), messages[1], e);
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds BindEvent on top of the inherited bindings, which is how the per-session message
        // binding above gets triggered.
        context.bind(BindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return ResourceServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isResourceService(Service service) {
        // Exact-class check, like supports(), so only ResourceService itself passes the cast in
        // the descriptor handler.
        return ResourceService.class.equals(service.getClass());
    }

    private static char[] toXorChars(String s) {
        // A one-character input is XORed with 'V' before being returned; longer inputs are
        // returned unchanged.
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'V';
        }
        return chars;
    }

    // decodes an obfuscated string literal with a repeating XOR key
    private static String XORDecodeStrings(char[] encoded) {
        // Works on the passed array in place rather than on a copy.
        char[] chars = encoded;
        int length = chars.length;
        int i = 0;
        // The length is read again on each pass, and the loop stops once i reaches it; an empty
        // array returns at once.
        while (true) {
            int end = length;
            if (end > i) {
                chars[i] = (char) (chars[i] ^ XOR_STRINGS[i % XOR_STRINGS.length]);
                i++;
                length = chars.length;
            } else {
                // Interned, so equal decoded texts share one String instance.
                return new String(chars).intern();
            }
        }
    }
}
