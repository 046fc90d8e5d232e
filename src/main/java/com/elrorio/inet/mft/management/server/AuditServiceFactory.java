package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.DefaultRecordFormat;
import com.elrorio.inet.mft.IndexedRequest;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.audit.logging.AuditListener;
import com.elrorio.inet.mft.audit.logging.AuditSource;
import com.elrorio.inet.mft.audit.logging.DailyRollPolicy;
import com.elrorio.inet.mft.audit.logging.FileLogHandler;
import com.elrorio.inet.mft.audit.logging.LogEntry;
import com.elrorio.inet.mft.audit.logging.MonthlyRollPolicy;
import com.elrorio.inet.mft.audit.logging.SizeRollPolicy;
import com.elrorio.inet.mft.audit.logging.WeeklyRollPolicy;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * The factory of the file logs of the domains (the audit log written to rolling text files); it
 * also hands the last lines of a domain's log to the management client.
 */
public class AuditServiceFactory extends AbstractServiceHandler implements SecurityClassCatalog.Handler, MessageHandler,
        ServiceLookup, ServiceAdminListener, ServiceExportListener, GetLogMsg.Handler {

    private static final ManagerMsgAssembler[] assemblers = {new GetLogMsg.Assembler(), new LogMsg.Assembler()};

    private final boolean verbose;

    public AuditServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory, boolean verbose) {
        super(context, name, dataFileFactory);
        this.verbose = verbose;
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, FileLogHandler.class);
            FileLogServiceDescriptor descriptor = (FileLogServiceDescriptor) request.getDescriptor();
            LogConfiguration configuration = (LogConfiguration) resolveConfiguration(request, LogConfiguration.class,
                    new LogConfiguration(verbose));
            request.setService(new FileLogHandler(request.getDomain(), new Source(descriptor, configuration.getVerbose())));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!(request.getService() instanceof FileLogHandler)) {
            return;
        }
        FileLogHandler handler = (FileLogHandler) request.getService();
        Config config = new Config();
        handler.writeConfig(config);
        request.setDescriptor(config.toDescriptor(handler.getLogDirectory()));
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, FileLogServiceDescriptor.class, FileLogHandler.class);
    }

    public void handle(SecurityClassCatalog catalog) {
        catalog.addServiceType(FileLogHandler.class);
    }

    public synchronized void handle(ConfigurationQueryEvent event) {
        event.setConfiguration(loadConfiguration(event.getDomain(), new LogConfiguration(verbose)));
    }

    public synchronized void authorizeConfigurationAccess(ConfigurationAccessEvent event) {
        applyConfiguration(event, LogConfiguration.class);
    }

    public void applyConfiguration(ConfigurationEvent event) {
        event.setConfiguration(new LogConfiguration(verbose));
    }

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(GetLogMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    /** Sends the management client the last lines of a domain's log (of any of its logs). */
    public void handle(GetLogMsg msg) {
        try {
            Domain domain = findDomain(msg.getDomainName());
            String log = new IndexedRequest(domain, msg.getLines()).checkHandled().getName();
            new LogMsg(msg.getSession(), msg.getId(), log).send();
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
        context.bind(SecurityClassCatalog.class, this);
        context.bind(ConfigurationQueryEvent.class, this);
        context.bind(ConfigurationAccessEvent.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(BindEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return FileLogServiceDescriptor.class.equals(descriptor.getClass());
    }

    /** The record format and the rotation policy of a file log, after its descriptor. */
    private static final class Source implements AuditSource {

        private final FileLogServiceDescriptor descriptor;
        private final boolean active;

        Source(FileLogServiceDescriptor descriptor, boolean active) {
            this.descriptor = descriptor;
            this.active = active;
        }

        public RecordFormat getRecord() {
            return new DefaultRecordFormat();
        }

        public LogEntry getEntry() {
            String strategy = descriptor.getStrategyName();
            String directory = descriptor.getDirectory();
            if (FileLogServiceDescriptor.FILE_SIZE_STRATEGY.equals(strategy)) {
                return new SizeRollPolicy(directory, descriptor.getFileSize());
            }
            if (FileLogServiceDescriptor.WEEKLY_STRATEGY.equals(strategy)) {
                return new WeeklyRollPolicy(directory);
            }
            if (FileLogServiceDescriptor.MONTHLY_STRATEGY.equals(strategy)) {
                return new MonthlyRollPolicy(directory);
            }
            return new DailyRollPolicy(directory);
        }

        public boolean isActive() {
            return active;
        }
    }

    /** Takes the rotation policy of a running file log, for its descriptor. */
    private static final class Config implements AuditListener {

        private LogEntry policy;

        public void setRecordFormat(RecordFormat format) {
        }

        public void setRotationPolicy(LogEntry policy) {
            this.policy = policy;
        }

        public void setEnabled(boolean enabled) {
        }

        FileLogServiceDescriptor toDescriptor(String directory) {
            if (policy instanceof SizeRollPolicy) {
                return new FileLogServiceDescriptor(directory, FileLogServiceDescriptor.FILE_SIZE_STRATEGY,
                        ((SizeRollPolicy) policy).getMaxSize());
            }
            String strategy = policy instanceof WeeklyRollPolicy ? FileLogServiceDescriptor.WEEKLY_STRATEGY
                    : policy instanceof MonthlyRollPolicy ? FileLogServiceDescriptor.MONTHLY_STRATEGY
                    : FileLogServiceDescriptor.DAILY_STRATEGY;
            return new FileLogServiceDescriptor(directory, strategy, FileLogServiceDescriptor.DEFAULT_FILE_SIZE);
        }
    }
}
