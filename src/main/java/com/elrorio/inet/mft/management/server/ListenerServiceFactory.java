package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AuthenticationHandler2;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.DataConnectionHandler;
import com.elrorio.inet.FileCommandHandler;
import com.elrorio.inet.FolderCommandHandler;
import com.elrorio.inet.ListCommandHandler;
import com.elrorio.inet.SessionCommandHandler;
import com.elrorio.inet.ftp4.FtpCommandHandler;
import com.elrorio.inet.ftp4.SecureSessionHandler;
import com.elrorio.inet.ftp4.SessionConfig;
import com.elrorio.inet.ftp4.TlsUpgradeHandler;
import com.elrorio.inet.ftp4.UserCommandHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyMaterialLoader;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.AccessControlListener;
import com.elrorio.inet.mft.transport.AuditListener;
import com.elrorio.inet.mft.transport.CommandListener;
import com.elrorio.inet.mft.transport.ConnectionAcceptListener;
import com.elrorio.inet.mft.transport.ConnectionCountListener;
import com.elrorio.inet.mft.transport.IpAccessListener;
import com.elrorio.inet.mft.transport.SessionTrackingListener;
import com.elrorio.inet.mft.transport.TransferListener;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.Locale;
import java.util.logging.Level;

/**
 * The factory of the FTP transports of the domains (plain FTP, and FTP over SSL: explicit, forced
 * or implicit): each service listens on its host and port with the domain's FTP configuration.
 */
public class ListenerServiceFactory extends AbstractServiceHandler implements ServiceMessageHandler, ServiceLookup,
        ServiceAdminListener, ServiceExportListener {

    private final FtpConfiguration configuration = new FtpConfiguration();

    public ListenerServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, FtpService.class);
            FtpServiceDescriptor descriptor = (FtpServiceDescriptor) request.getDescriptor();
            FtpConfiguration ftp = (FtpConfiguration) resolveConfiguration(request, FtpConfiguration.class, configuration);
            request.setService(new FtpService(request.getDomain(), descriptor, ftp));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (FtpService.class.equals(request.getService().getClass())) {
            request.setDescriptor(((FtpService) request.getService()).descriptor);
        }
    }

    public synchronized void handle(AccessEvent event) {
    }

    public synchronized void applyConfiguration(ConfigurationEvent event) {
        event.setConfiguration(configuration);
    }

    public synchronized void handle(ConfigurationQueryEvent event) {
        event.setConfiguration(loadConfiguration(event.getDomain(), configuration));
    }

    public synchronized void authorizeConfigurationAccess(ConfigurationAccessEvent event) {
        applyConfiguration(event, FtpConfiguration.class);
    }

    public void authorizeServiceAccess(TransportServiceQuery query) {
        query.addServiceType(FtpService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationQueryEvent.class, this);
        context.bind(ConfigurationAccessEvent.class, this);
        context.bind(TransportServiceQuery.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return FtpServiceDescriptor.class.equals(descriptor.getClass());
    }

    /** An FTP transport of a domain. */
    static final class FtpService extends ListeningService {

        final FtpServiceDescriptor descriptor;

        FtpService(Domain domain, FtpServiceDescriptor descriptor, FtpConfiguration configuration) throws Exception {
            super(domain, descriptor.getHost(), descriptor.getPort());
            this.descriptor = descriptor;
            SessionConfig config = new SessionConfig();
            config.setWelcomeMessage(configuration.getWelcomeMessage());
            config.setLocales(new Locale[] {Locale.getDefault()});
            config.setTimeout(configuration.getCommandConnectionTimeout());
            config.setStrictPassiveHost(configuration.getBlockPasvAttack());
            config.setStrictDataHost(configuration.getBlockBounceAttack());
            if (FtpServiceDescriptor.REGULAR.equals(descriptor.getType())) {
                bindHandlers(serviceContext, domain, new FtpCommandHandler(config), new AuthenticationHandler2());
                return;
            }
            KeyMaterialLoader keys = new KeyMaterialLoader(domain, descriptor.getKeyAlias()).load();
            config.setPrivateKey(keys.getPrivateKey());
            config.setCertificates(keys.getCertificateChain());
            config.setShutdownSslOnClose(configuration.getShutdownSsl());
            config.setShutdownSslOnData(configuration.getShutdownDataSsl());
            config.setNeedClientAuth(configuration.getCommandNeedClientAuth());
            config.setNeedClientAuthOnData(configuration.getDataNeedClientAuth());
            config.setCipherSuites(configuration.getCipherSuites());
            config.setImplicitSsl(FtpServiceDescriptor.IMPLICIT_SSL.equals(descriptor.getType()));
            // explicit: a plain greeting, then AUTH; forced: explicit, and USER refused before TLS;
            // implicit: TLS from the first byte
            FtpCommandHandler handler = FtpServiceDescriptor.EXPLICIT_SSL.equals(descriptor.getType())
                    ? new TlsUpgradeHandler(config)
                    : FtpServiceDescriptor.FORCED_SSL.equals(descriptor.getType())
                    ? new UserCommandHandler(config) : new SecureSessionHandler(config);
            bindHandlers(serviceContext, domain, handler, new AuthenticationHandler2());
        }

        /**
         * Binds the handlers of each session in the service's context: the domain's listeners (as
         * the SSH transport binds them: rules, limits, audit, tracking, events), the session's
         * command handler, then the handlers of the data connection, directory, file, listing,
         * transfer-type and site commands, and the domain's password changes.
         */
        static void bindHandlers(EventContext service, Domain domain, FtpCommandHandler commandHandler,
                                 AuthenticationHandler2 transferTypeHandler) {
            service.bind(BindEvent.class, new ConnectionAcceptListener(domain));
            service.bind(BindEvent.class, new IpAccessListener(domain));
            service.bind(BindEvent.class, new AccessControlListener(domain));
            service.bind(BindEvent.class, new SessionTrackingListener(domain));
            service.bind(BindEvent.class, new ConnectionCountListener(domain));
            service.bind(BindEvent.class, new AuditListener(domain));
            service.bind(BindEvent.class, new CommandListener(domain));
            service.bind(BindEvent.class, new TransferListener(domain));
            service.bind(BindEvent.class, commandHandler);
            service.bind(BindEvent.class, new DataConnectionHandler());
            service.bind(BindEvent.class, new FolderCommandHandler());
            service.bind(BindEvent.class, new FileCommandHandler());
            service.bind(BindEvent.class, new ListCommandHandler());
            service.bind(BindEvent.class, transferTypeHandler);
            service.bind(BindEvent.class, new SessionCommandHandler());
            service.bind(BindEvent.class, new PasswordChangeHandler(domain));
        }
    }
}
