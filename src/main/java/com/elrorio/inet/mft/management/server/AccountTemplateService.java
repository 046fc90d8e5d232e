/*
 * Manages domain account-template services. The constructor binds AttachEvent and BindEvent on the
 * context, plus whatever the base class binds. Service creation, descriptor and access requests
 * are answered only for the exact descriptor and service classes this handler owns. When a domain
 * is attached, its process and template events each re-run service registration. Each bound
 * session gets handlers and assemblers for store and delete messages. These look up the named
 * domain, run the matching command, reply, and always mark the message handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.AccountTemplateEvent;
import com.elrorio.inet.mft.AccountTemplateEventHandler;
import com.elrorio.inet.mft.DeleteAccountTemplateCommand;
import com.elrorio.inet.mft.DomainAccountTemplateService;
import com.elrorio.inet.mft.ProcessEvent;
import com.elrorio.inet.mft.ProcessEventHandler;
import com.elrorio.inet.mft.StoreAccountTemplateCommand;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class AccountTemplateService extends AbstractServiceHandler implements HttpsRestartListener, MessageHandler, StoreAccountTemplateMsg.Handler, DeleteAccountTemplateMsg.Handler, ProcessEventHandler, AccountTemplateEventHandler {

    /**
     * One shared array is handed to registerAssemblers on every BindEvent, next to the handler
     * bindings for the same two message types.
     */
    protected static final ManagerMsgAssembler[] assemblers = {
            new StoreAccountTemplateMsg.Assembler(),
            new DeleteAccountTemplateMsg.Assembler(),
    };

    /**
     * Decoded once at class initialization: index 2 is logged by the constructor, 1 when service
     * creation fails and 0 when registration fails.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    public AccountTemplateService(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(strings[2]);
        // Binding from the constructor means the instance starts receiving AttachEvent and
        // BindEvent as soon as it is built.
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        // A request for any other descriptor class is left as is, with neither a service nor an
        // error set.
        if (!supports(request.getDescriptor())) {
            return;
        }

        try {
            // The permission check runs before the cast and construction. A PermissionException
            // becomes PermissionDeniedResponse; any other Throwable, including one from the
            // service constructor, is logged and wrapped in an ErrorResponse.
            checkPermission(request, IPAccessController.class);
            AccountTemplateServiceDescriptor descriptor = (AccountTemplateServiceDescriptor) request.getDescriptor();
            request.setService(new DomainAccountTemplateService(request.getDomain(), descriptor));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[1], e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        // Exact class match: a service of any other class, subclasses included, is left without a
        // descriptor.
        if (!supportsService(request.getService())) {
            return;
        }

        DomainAccountTemplateService template = (DomainAccountTemplateService) request.getService();
        AccountTemplateServiceDescriptor descriptor = new AccountTemplateServiceDescriptor();

        // The reply carries a fresh descriptor object filled by the service itself, not one kept
        // by this handler.
        template.populate(descriptor);
        request.setDescriptor(descriptor);
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, AccountTemplateServiceDescriptor.class, DomainAccountTemplateService.class);
    }

    public synchronized void handle(AttachEvent event) {
        Domain domain = event.getDomain();
        // These bindings are per domain, so registration is repeated for every process or
        // account-template event in that domain.
        domain.bind(ProcessEvent.class, this);
        domain.bind(AccountTemplateEvent.class, this);
    }

    public void onProcess(ProcessEvent event) {
        // Failures are logged and swallowed, so a failed registration does not escape into the
        // domain's event dispatch.
        try {
            registerService(event.getDomain(), DomainAccountTemplateService.class);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    public void onAccountTemplate(AccountTemplateEvent event) {
        try {
            registerService(event.getDomain(), DomainAccountTemplateService.class);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    public synchronized void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(StoreAccountTemplateMsg.class, this);
        session.bind(DeleteAccountTemplateMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public void handle(StoreAccountTemplateMsg msg) {
        // Only DomainNotFoundException gets a reply. Any other exception from the command
        // propagates to the caller, but the finally block still marks the message handled.
        try {
            Domain domain = findDomain(msg.getDomainName());
            new StoreAccountTemplateCommand(domain, msg.getTemplate()).execute();
            sendSuccess(msg);
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getSession(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }

    public void handle(DeleteAccountTemplateMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            new DeleteAccountTemplateCommand(domain, msg.getTemplateName()).execute();
            sendSuccess(msg);
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getSession(), msg.getId());
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(AttachEvent.class, this);
        context.bind(BindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses class equality rather than instanceof, so a subclass of the descriptor is not
        // supported.
        return AccountTemplateServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supportsService(Service service) {
        return DomainAccountTemplateService.class.equals(service.getClass());
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        // Only a single-character input is first XORed with 0x49; empty and longer inputs pass to
        // decode unchanged.
        if (cs.length == 1) {
            cs[0] ^= 0x49;
        }
        return cs;
    }

    // Restores an encoded string literal with a repeating five-value XOR key.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key cycles by position. For example, index 7 gives 7 % 5 = 2 and key 29, and
            // index 4 falls to the default key 73.
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 73;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
