package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesRequest;
import com.elrorio.inet.mft.security.IPAccessRulesUpdateRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * The factory of the address access rules of the domains (which client addresses may connect);
 * the management client reads and sets the rules of a domain.
 */
public class SecurityPolicyServiceFactory extends AbstractServiceHandler implements ServiceEventHandler, MessageHandler,
        GetAccessRulesMsg.Handler, SetAccessRulesMsg.Handler {

    private static final ManagerMsgAssembler[] assemblers = {
            new GetAccessRulesMsg.Assembler(), new AccessRulesMsg.Assembler(), new SetAccessRulesMsg.Assembler()
    };

    public SecurityPolicyServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, IPAccessController.class);
            IPAccessServiceDescriptor descriptor = (IPAccessServiceDescriptor) request.getDescriptor();
            IPAccessRule[] rules = descriptor.getRules();
            request.setService(new IPAccessController(request.getDomain(), rules != null ? rules : new IPAccessRule[0]));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!IPAccessController.class.equals(request.getService().getClass())) {
            return;
        }
        request.setDescriptor(new IPAccessServiceDescriptor(((IPAccessController) request.getService()).getRules()));
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, IPAccessServiceDescriptor.class, IPAccessController.class);
    }

    public synchronized void handle(ServiceBindEvent event) {
        event.addServiceType(IPAccessController.class);
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(GetAccessRulesMsg.class, this);
        session.bind(SetAccessRulesMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public void handle(GetAccessRulesMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            IPAccessRule[] rules = new IPAccessRulesRequest(domain).execute().getRules();
            new AccessRulesMsg(msg.getSession(), msg.getId(), rules).send();
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(SetAccessRulesMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            new IPAccessRulesUpdateRequest(domain, msg.getRules()).execute();
            registerService(domain, IPAccessController.class);
            sendSuccess(msg);
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceBindEvent.class, this);
        context.bind(BindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return IPAccessServiceDescriptor.class.equals(descriptor.getClass());
    }
}
