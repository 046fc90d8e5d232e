package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorsQuery;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * The factory of the directory monitors of the domains: it keeps each domain's monitors, and the
 * management client stores and deletes them.
 */
public class MonitoringServiceFactory extends AbstractServiceHandler implements MessageHandler,
        StoreMonitorMsg.Handler, DeleteMonitorMsg.Handler, GetDirectoryMonitorsMsg.Handler {

    private static final ManagerMsgAssembler[] assemblers = {new StoreMonitorMsg.Assembler(), new DeleteMonitorMsg.Assembler(),
            new GetDirectoryMonitorsMsg.Assembler(), new DirectoryMonitorsMsg.Assembler()};

    public MonitoringServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, Monitors.class);
            DirectoryMonitorServiceDescriptor descriptor = (DirectoryMonitorServiceDescriptor) request.getDescriptor();
            request.setService(new Monitors(request.getDomain(), descriptor.getMonitors()));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!Monitors.class.equals(request.getService().getClass())) {
            return;
        }
        request.setDescriptor(new DirectoryMonitorServiceDescriptor(((Monitors) request.getService()).getMonitors()));
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, DirectoryMonitorServiceDescriptor.class, Monitors.class);
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(StoreMonitorMsg.class, this);
        session.bind(DeleteMonitorMsg.class, this);
        session.bind(GetDirectoryMonitorsMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(StoreMonitorMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            monitorsOf(domain).put(msg.getMonitor());
            registerService(domain, Monitors.class);
            new DirectoryMonitorUpdatedEvent(domain, msg.getMonitor().getName()).fire();
            sendSuccess(msg);
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteMonitorMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            monitorsOf(domain).remove(msg.getMonitorName());
            registerService(domain, Monitors.class);
            new DirectoryMonitorDeletedEvent(domain, msg.getMonitorName()).fire();
            sendSuccess(msg);
        } catch (DomainNotFoundException e) {
            sendDomainNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg, "", e);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(GetDirectoryMonitorsMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            new DirectoryMonitorsMsg(msg.getSession(), msg.getId(), monitorsOf(domain).getMonitors()).send();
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
        context.bind(BindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return DirectoryMonitorServiceDescriptor.class.equals(descriptor.getClass());
    }

    /** @return the monitors of the domain, started where the domain has none yet */
    private Monitors monitorsOf(Domain domain) throws Exception {
        Service service = new com.elrorio.inet.mft.common.ServicesQuery(domain).execute().get(Monitors.class);
        if (service != null) {
            return (Monitors) service;
        }
        Monitors monitors = (Monitors) new CreateServiceRequest(context, domain, new DirectoryMonitorServiceDescriptor(),
                new com.elrorio.inet.mft.management.descriptors.Configuration[0], true).fire().getService();
        new ServiceRequestEvent(context, domain, new DirectoryMonitorServiceDescriptor()).ensureHandled();
        return monitors;
    }

    /** The directory monitors of one domain. */
    static final class Monitors extends AbstractService2 implements DirectoryMonitorsQuery.Handler {

        private final Map<String, DirectoryMonitor> monitors = new LinkedHashMap<String, DirectoryMonitor>();

        Monitors(EventContext domain, DirectoryMonitor[] initial) {
            super(domain);
            for (DirectoryMonitor monitor : initial) {
                monitors.put(monitor.getName(), monitor);
            }
            bindEvents();
        }

        synchronized DirectoryMonitor[] getMonitors() {
            return monitors.values().toArray(new DirectoryMonitor[monitors.size()]);
        }

        synchronized void put(DirectoryMonitor monitor) {
            monitors.put(monitor.getName(), monitor);
        }

        synchronized void remove(String name) {
            monitors.remove(name);
        }

        public void handle(DirectoryMonitorsQuery query) {
            query.setMonitors(getMonitors());
        }

        @Override
        protected synchronized void bindEvents() {
            super.bindEvents();
            domain.bind(DirectoryMonitorsQuery.class, this);
        }

        @Override
        protected synchronized void unbindEvents() {
            domain.unbind(DirectoryMonitorsQuery.class, this);
            super.unbindEvents();
        }
    }
}
