package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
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
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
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

    /**
     * The directory monitors of one domain. While the domain runs, each monitor looks at its directory every
     * timeout milliseconds and raises the file events its settings select in the domain, where the triggers,
     * the audit log and the statistics hear them: a file added or changed as an upload, a file gone as a
     * deletion, once the file has kept its state for the latency period. The quota's current value is the
     * bytes the directory holds.
     */
    static final class Monitors extends AbstractService2 implements DirectoryMonitorsQuery.Handler,
            DomainStartedEvent.Handler, DomainStoppedEvent.Handler {

        private final Map<String, DirectoryMonitor> monitors = new LinkedHashMap<String, DirectoryMonitor>();
        private final Map<String, Watch> watches = new HashMap<String, Watch>();
        private Timer timer;

        Monitors(EventContext domain, DirectoryMonitor[] initial) {
            super(domain);
            for (DirectoryMonitor monitor : initial) {
                monitors.put(monitor.getName(), monitor);
            }
            bindEvents();
            if (domain instanceof Domain && ((Domain) domain).isActive()) {
                startWatches();
            }
        }

        synchronized DirectoryMonitor[] getMonitors() {
            return monitors.values().toArray(new DirectoryMonitor[monitors.size()]);
        }

        synchronized void put(DirectoryMonitor monitor) {
            monitors.put(monitor.getName(), monitor);
            if (timer != null) {
                stopWatch(monitor.getName());
                startWatch(monitor);
            }
        }

        synchronized void remove(String name) {
            monitors.remove(name);
            stopWatch(name);
        }

        public void handle(DirectoryMonitorsQuery query) {
            query.setMonitors(getMonitors());
        }

        public synchronized void handle(DomainStartedEvent event) {
            startWatches();
        }

        public synchronized void handle(DomainStoppedEvent event) {
            stopWatches();
        }

        @Override
        protected synchronized void bindEvents() {
            super.bindEvents();
            domain.bind(DirectoryMonitorsQuery.class, this);
            domain.bind(DomainStartedEvent.class, this);
            domain.bind(DomainStoppedEvent.class, this);
        }

        @Override
        protected synchronized void unbindEvents() {
            stopWatches();
            domain.unbind(DirectoryMonitorsQuery.class, this);
            domain.unbind(DomainStartedEvent.class, this);
            domain.unbind(DomainStoppedEvent.class, this);
            super.unbindEvents();
        }

        private void startWatches() {
            if (timer != null) {
                return;
            }
            timer = new Timer(domain.getName(), true);
            for (DirectoryMonitor monitor : monitors.values()) {
                startWatch(monitor);
            }
        }

        private void stopWatches() {
            if (timer != null) {
                timer.cancel();
                timer = null;
                watches.clear();
            }
        }

        private void startWatch(DirectoryMonitor monitor) {
            if (timer == null) {
                return;
            }
            Watch watch = new Watch(monitor);
            watches.put(monitor.getName(), watch);
            long period = Math.max(monitor.getTimeout(), 1L);
            timer.schedule(watch, period, period);
        }

        private void stopWatch(String name) {
            Watch watch = watches.remove(name);
            if (watch != null) {
                watch.cancel();
            }
        }

        /** One monitor's look at its directory: the state of each file (length, time) when last reported. */
        private final class Watch extends TimerTask {

            private final DirectoryMonitor monitor;
            private final File directory;
            private final Map<File, long[]> reported;
            private final Map<File, long[]> pending = new HashMap<File, long[]>();

            Watch(DirectoryMonitor monitor) {
                this.monitor = monitor;
                this.directory = new File(monitor.getPathname());
                this.reported = scan();
            }

            public void run() {
                try {
                    look();
                } catch (Exception e) {
                    logger.log(Level.WARNING, monitor.getName(), e);
                }
            }

            private void look() {
                long now = System.currentTimeMillis();
                long latency = monitor.getLatencyPeriod() != null ? monitor.getLatencyPeriod().longValue() : 0L;
                Map<File, long[]> files = scan();
                long bytes = 0L;
                for (Map.Entry<File, long[]> entry : files.entrySet()) {
                    File file = entry.getKey();
                    long[] state = entry.getValue();
                    bytes += state[0];
                    long[] before = reported.get(file);
                    if (before != null && Arrays.equals(before, state)) {
                        pending.remove(file);
                        continue;
                    }
                    long[] seen = pending.get(file);
                    if (seen == null || seen[0] != state[0] || seen[1] != state[1]) {
                        pending.put(file, new long[] {state[0], state[1], now});
                        if (latency > 0L) {
                            continue;
                        }
                    } else if (now - seen[2] < latency) {
                        continue;
                    }
                    pending.remove(file);
                    reported.put(file, state);
                    if (before == null ? monitor.getMonitorAdding() : monitor.getMonitorChanging()) {
                        new FileUploadEvent(domain, null, owner(), virtualFile(file), state[0], true).fire();
                    }
                }
                for (Iterator<File> i = reported.keySet().iterator(); i.hasNext();) {
                    File file = i.next();
                    if (!files.containsKey(file)) {
                        i.remove();
                        pending.remove(file);
                        if (monitor.getMonitorDeleting()) {
                            new FileDeleteEvent(domain, null, owner(), virtualFile(file), true).fire();
                        }
                    }
                }
                if (monitor.getQuota() != null) {
                    monitor.getQuota().setCurrentValue(bytes);
                }
            }

            private Map<File, long[]> scan() {
                Map<File, long[]> files = new HashMap<File, long[]>();
                scan(directory, files);
                return files;
            }

            private void scan(File folder, Map<File, long[]> files) {
                File[] children = folder.listFiles();
                if (children == null) {
                    return;
                }
                for (File child : children) {
                    if (child.isDirectory()) {
                        if (monitor.getMonitorRecursively()) {
                            scan(child, files);
                        }
                    } else {
                        files.put(child, new long[] {child.length(), child.lastModified()});
                    }
                }
            }

            private VirtualFile virtualFile(File file) {
                String path = directory.toURI().relativize(file.toURI()).getPath();
                return new LocalVirtualFile(new VirtualLocalFileDescriptor("/" + path, new AccessPermissions(),
                        file.getPath(), false));
            }

            private Account owner() {
                if (!StringTools.isValidString(monitor.getOwner())) {
                    return null;
                }
                try {
                    return domain.post(new AccountRequest(monitor.getOwner())).getAccount();
                } catch (Exception e) {
                    return null;
                }
            }
        }
    }
}
