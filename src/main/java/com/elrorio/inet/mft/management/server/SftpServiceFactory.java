package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AlgorithmSpec;
import com.elrorio.inet.DhKeyExchangeHandler;
import com.elrorio.inet.Flags;
import com.elrorio.inet.NoneCipher;
import com.elrorio.inet.NoneCompression;
import com.elrorio.inet.NoneMac;
import com.elrorio.inet.PacketFactory;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * The factory of the SFTP (SSH) transports of the domains. The application adds the algorithms
 * the SSH server offers (key exchanges, ciphers, MACs, compressions); those added as enabled make
 * the default configuration, and each domain's configuration picks among them by name.
 */
public class SftpServiceFactory extends AbstractServiceHandler implements ServiceMessageHandler, ServiceLookup,
        ServiceAdminListener, ServiceExportListener {

    private final Map<String, KexAlgorithm> kexAlgorithms = new LinkedHashMap<>();
    private final Map<String, CipherAlgorithm> cipherAlgorithms = new LinkedHashMap<>();
    private final Map<String, MacAlgorithm> macAlgorithms = new LinkedHashMap<>();
    private final Map<String, CompressionAlgorithm> compressionAlgorithms = new LinkedHashMap<>();
    private final Set<String> kexes = new LinkedHashSet<>();
    private final Set<String> ciphers = new LinkedHashSet<>();
    private final Set<String> macs = new LinkedHashSet<>();
    private final Set<String> compressions = new LinkedHashSet<>();

    public SftpServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void addAlgorithm(String name, DhKeyExchangeHandler kex, boolean enabled) {
        kexAlgorithms.put(name, () -> kex);
        enable(kexes, name, enabled);
    }

    public synchronized void addAlgorithm(String name, AlgorithmSpec cipher, boolean enabled) {
        cipherAlgorithms.put(name, () -> cipher);
        enable(ciphers, name, enabled);
    }

    public synchronized void addAlgorithm(String name, NoneCipher cipher, boolean enabled) {
        cipherAlgorithms.put(name, () -> cipher);
        enable(ciphers, name, enabled);
    }

    public synchronized void addAlgorithm(String name, PacketFactory mac, boolean enabled) {
        macAlgorithms.put(name, () -> mac);
        enable(macs, name, enabled);
    }

    public synchronized void addAlgorithm(String name, NoneMac mac, boolean enabled) {
        macAlgorithms.put(name, () -> mac);
        enable(macs, name, enabled);
    }

    public synchronized void addAlgorithm(String name, Flags compression, boolean enabled) {
        compressionAlgorithms.put(name, () -> compression);
        enable(compressions, name, enabled);
    }

    public synchronized void addAlgorithm(String name, NoneCompression compression, boolean enabled) {
        compressionAlgorithms.put(name, () -> compression);
        enable(compressions, name, enabled);
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, SftpService.class);
            SftpServiceDescriptor descriptor = (SftpServiceDescriptor) request.getDescriptor();
            SftpConfiguration sftp = (SftpConfiguration) resolveConfiguration(request, SftpConfiguration.class,
                    getDefaultConfiguration());
            Domain domain = request.getDomain();
            SftpSessionFactory sessions = SftpSessionFactory.create(domain, sftp, descriptor,
                    new LinkedHashMap<>(kexAlgorithms), new LinkedHashMap<>(cipherAlgorithms),
                    new LinkedHashMap<>(macAlgorithms), new LinkedHashMap<>(compressionAlgorithms));
            request.setService(new SftpService(domain, sessions));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (SftpService.class.equals(request.getService().getClass())) {
            request.setDescriptor(((SftpService) request.getService()).sessions.getDescriptor());
        }
    }

    public synchronized void handle(AccessEvent event) {
    }

    public synchronized void applyConfiguration(ConfigurationEvent event) {
        event.setConfiguration(getDefaultConfiguration());
    }

    public synchronized void handle(ConfigurationQueryEvent event) {
        event.setConfiguration(loadConfiguration(event.getDomain(), getDefaultConfiguration()));
    }

    public synchronized void authorizeConfigurationAccess(ConfigurationAccessEvent event) {
        applyConfiguration(event, SftpConfiguration.class);
    }

    public void authorizeServiceAccess(TransportServiceQuery query) {
        query.addServiceType(SftpService.class);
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
        return SftpServiceDescriptor.class.equals(descriptor.getClass());
    }

    private SftpConfiguration getDefaultConfiguration() {
        SftpConfiguration configuration = new SftpConfiguration();
        configuration.setSupportedKexes(kexes.toArray(new String[0]));
        configuration.setSupportedCiphers(ciphers.toArray(new String[0]));
        configuration.setSupportedMacs(macs.toArray(new String[0]));
        configuration.setSupportedCompressions(compressions.toArray(new String[0]));
        return configuration;
    }

    private static void enable(Set<String> names, String name, boolean enabled) {
        if (enabled) {
            names.add(name);
        }
    }

    /** An SFTP transport of a domain. */
    static final class SftpService extends ListeningService {

        final SftpSessionFactory sessions;

        SftpService(Domain domain, SftpSessionFactory sessions) {
            super(domain, sessions);
            this.sessions = sessions;
            sessions.applyAuthenticationType(sessions.createContext(serviceContext));
        }
    }
}
