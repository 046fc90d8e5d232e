/*
 * Boots the file-transfer server. main prepares the JVM with a security provider, logging, SSL
 * defaults and the data and temp directories, then builds one ServerApplication, which is the
 * event context that every subsystem is given. The constructor creates and starts the core
 * services in a fixed sequence over one transacted data-source factory, then registers the service
 * factories, guards and handlers, installs a shutdown hook and fires InitApplicationRequest.
 * start() then fires StartApplicationRequest and launches failover, the timers, management and an
 * online license check. Stored settings are XML component files on sources from that factory, most
 * of them wrapped in a cipher layer with a per-file key and IV or a password.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.PacketFactory;
import com.elrorio.inet.Flags;
import com.elrorio.inet.DhKeyExchangeHandler;
import com.elrorio.inet.NoneCipher;
import com.elrorio.inet.NoneCompression;
import com.elrorio.inet.NoneMac;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.inet.mft.resources.FtpResourceFactory;
import com.elrorio.inet.mft.resources.SftpResourceFactory;
import com.elrorio.inet.mft.resources.WebDavResourceFactory;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.account.AccountAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.custom.CustomAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.db.DBAccessAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.db.DBAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ldap.LDAPAccessAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ldap.LDAPAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceFactory;
import com.elrorio.inet.mft.subsystems.dbdriver.DBDriverService;
import com.elrorio.inet.mft.subsystems.dbdriver.DriversFile;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerService;
import com.elrorio.inet.mft.subsystems.keys.KeystoreService;
import com.elrorio.inet.mft.subsystems.management.service.ServerManagementService;
import com.elrorio.inet.mft.subsystems.quota.AccountQuotaService;
import com.elrorio.inet.mft.subsystems.reporting.ReportingServiceFactory;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.subsystems.searching.lucene.FSDirectoryManager;
import com.elrorio.inet.mft.subsystems.searching.lucene.LuceneEngine;
import com.elrorio.inet.mft.subsystems.searching.lucene.MimeContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.MimetypesMapFile;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.PDFBoxContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.POIContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.RTFContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.TextContentProvider;
import com.elrorio.inet.mft.subsystems.security.access.TimeAccessServiceFactory;
import com.elrorio.inet.mft.subsystems.security.transfer.UploadLimitServiceFactory;
import com.elrorio.inet.mft.subsystems.statistics.StatisticsServiceFactory;
import com.elrorio.inet.mft.subsystems.triggers.TriggerServiceFactory;
import com.elrorio.inet.mft.subsystems.web.JettyService;
import com.elrorio.inet.mft.subsystems.web.WebApplicationConfiguration;
import com.elrorio.inet.mft.subsystems.web.WebConfigurationFile;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetLostPasswordService;
import com.elrorio.inet.AlgorithmSpec;
import com.elrorio.KeyPairSigner;
import com.elrorio.SignedAttributeMapFile;
import com.elrorio.pgp.PGPKeystoreFile;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.ApplicationStoppedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.files.CertificateMapFile;
import com.elrorio.util.keystore.files.KeyPairMapFile;
import com.elrorio.util.keystore.files.PublicKeyMapFile;
import com.elrorio.util.keystore.SshPublicKeyString;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.log.LogManagerTools;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;
import com.elrorio.util.serialization.DataSourceFile;
import com.elrorio.util.serialization.EncipheredSource;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.transaction.TransactedFileSourceFactory;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;
import com.elrorio.util.serialization.xml.XMLFileFactory;
import com.elrorio.util.service.Service;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Extends CommonEventContext, so this object is the context passed to each service's start and
 * each factory's constructor, and startLicensedService posts its LicensedRequest through the
 * inherited post.
 */
public class ServerApplication extends CommonEventContext {

    // must be initialized before any call to decode
    private static final char[] XORING = new char[]{'_', 'M', '=', 'q', 'X'};

    /**
     * Fed to every decode call below. It is also passed as-is as the first argument to
     * TransactedFileSourceFactory and to WebApplicationConfiguration.
     */
    private static final String emptyString = "";

    /**
     * main creates this directory before construction. It is the directory given to
     * TransactedFileSourceFactory, which hands out the sources for every named data file in this
     * class.
     */
    private static final String dataDirectory = decode(emptyString);
    /**
     * Created next to dataDirectory in createDirectories before the application object is built.
     */
    private static final String tempDirectory = decode(emptyString);
    private static final String reservedDirectory = decode(emptyString);
    /**
     * The path and name constants from here on are each decoded once, during class initialization.
     * They reach the services only as arguments in the create and init methods below.
     */
    private static final String webDescriptorPath = decode(emptyString);
    private static final String fileStoreName = decode(emptyString);
    private static final String searchIndexPath = decode(emptyString);
    private static final String documentViewerPath = decode(emptyString);
    private static final String driversFileName = decode(emptyString);
    private static final String licenseFilePath = decode(emptyString);
    private static final String licenseDataName = decode(emptyString);
    private static final String certificateMapName = decode(emptyString);
    private static final String publicKeyMapName = decode(emptyString);
    private static final String keyPairMapName = decode(emptyString);
    private static final String pgpKeystoreName = decode(emptyString);
    private static final String webConfigFileName = decode(emptyString);
    private static final String jettyHomePath = decode(emptyString);
    private static final String domainDescriptorName = decode(emptyString);
    private static final String emailConfigName = decode(emptyString);
    private static final String emailPropertiesName = decode(emptyString);
    private static final String managerConfigName = decode(emptyString);
    private static final String managementKeystoreName = decode(emptyString);
    private static final String accountQuotaName = decode(emptyString);
    private static final String sslParametersPath = decode(emptyString);
    private static final String serverSettingsName = decode(emptyString);
    private static final String failoverDataName = decode(emptyString);
    private static final String failoverKeyName = decode(emptyString);
    private static final String resetPasswordName = decode(emptyString);
    private static final String logConfigPath = decode(emptyString);
    private static final String productName = decode(emptyString);
    /**
     * Built from productName, so productName must be declared above it. Static initializers run in
     * textual order, and a field declared later would still be null when this line runs.
     */
    private static final LicenseInfo licenseInfo = new LicenseInfo(
            productName, decode(emptyString),
            decode(emptyString), null, null);
    /**
     * Handed to LicenseService separately from serviceMap, which holds its own
     * DefaultServiceCatalog instance.
     */
    private static final ServiceCatalog licenseHandler = new DefaultServiceCatalog();
    private static final String licenseProviderName = decode(emptyString);
    private static final String emptyStringTwo = emptyString;
    private static final String webTempDirectory = decode(emptyString);
    private static final String webDirectory = decode(emptyString);
    private static final String webMode = decode(emptyString);
    private static final String reservedWebPath = decode(emptyString);
    private static final String reservedWebName = decode(emptyString);

    /**
     * Registration names for the factories and handlers built in initServiceFactories and its
     * helpers. Most of them receive one of these as their second constructor argument.
     */
    private static final String accountAuthName = decode(emptyString);
    private static final String dbAccessAuthName = decode(emptyString);
    private static final String dbAuthName = decode(emptyString);
    private static final String ldapAccessAuthName = decode(emptyString);
    private static final String ldapAuthName = decode(emptyString);
    private static final String customAuthName = decode(emptyString);
    private static final String pamAuthName = decode(emptyString);
    private static final String ntlmName = decode(emptyString);
    private static final String auditName = decode(emptyString);
    private static final String eventLogName = decode(emptyString);
    private static final String syslogName = decode(emptyString);
    private static final String dbStoreName = decode(emptyString);
    private static final String listenerName = decode(emptyString);
    private static final String gatewayName = decode(emptyString);
    private static final String sftpName = decode(emptyString);
    private static final String webName = decode(emptyString);
    private static final String webSiteName = decode(emptyString);
    private static final String triggerName = decode(emptyString);
    private static final String reportingName = decode(emptyString);
    private static final String resourceName = decode(emptyString);
    private static final String accessControlName = decode(emptyString);
    private static final String timeAccessName = decode(emptyString);
    private static final String securityPolicyName = decode(emptyString);
    private static final String connectionPolicyName = decode(emptyString);
    private static final String accountPolicyName = decode(emptyString);
    private static final String passwordPolicyName = decode(emptyString);
    private static final String sessionPolicyName = decode(emptyString);
    private static final String transferPolicyName = decode(emptyString);
    private static final String notificationName = decode(emptyString);
    private static final String schedulerName = decode(emptyString);
    private static final String moduleName = decode(emptyString);
    private static final String connectorName = decode(emptyString);
    private static final String monitoringName = decode(emptyString);
    private static final String clusterName = decode(emptyString);
    private static final String uploadLimitName = decode(emptyString);
    private static final String bandwidthName = decode(emptyString);
    private static final String statisticsName = decode(emptyString);
    private static final String usageName = decode(emptyString);
    private static final String phoneFactorName = decode(emptyString);

    private static final String reservedServiceName = decode(emptyString);

    /**
     * Used in three places: the management JCE keystore file, the ServerManagementService itself
     * and the FailoverService.
     */
    private static final String keystorePassword = decode(emptyString);
    /**
     * Key and IV pairs. Each pair goes into getTransactedSource(name, key, iv) for one data file,
     * except the email pair, which covers both email files. The factory and web-factory pairs
     * instead key an EncipheredSource.KeyedFactory.
     */
    private static final byte[] failoverKey = new byte[]{};
    private static final byte[] failoverIv = new byte[]{};
    private static final byte[] webFactoryKey = new byte[]{};
    private static final byte[] webFactoryIv = new byte[]{};
    private static final byte[] accountQuotaKey = new byte[]{};
    private static final byte[] accountQuotaIv = new byte[]{};
    private static final byte[] emailKey = new byte[]{};
    private static final byte[] emailIv = new byte[]{};
    private static final byte[] factoryKey = new byte[]{};
    private static final byte[] factoryIv = new byte[]{};
    private static final byte[] serverSettingsKey = new byte[]{};
    private static final byte[] serverSettingsIv = new byte[]{};
    private static final byte[] resetPasswordKey = new byte[]{};
    private static final byte[] resetPasswordIv = new byte[]{};
    /**
     * Passwords for the four keystore map files in createKeystoreService, one for each file.
     */
    private static final String certPassword = decode(emptyString);
    private static final String publicKeyPassword = decode(emptyString);
    private static final String keyPairPassword = decode(emptyString);
    private static final String pgpPassword = decode(emptyString);
    /**
     * Used by main for the startup-failure log and by the constructor for the instance logger, so
     * both write to the same Logger.
     */
    private static final String loggerName = decode(emptyString);

    /**
     * Passed to LicenseService along with productName.
     */
    private static final String licenseKeyName = decode(emptyString);

    /**
     * Six decoded keys and six catalog instances are handed to CollectionTools.map as two parallel
     * arrays. LicenseService receives the resulting map.
     */
    private static final Map<String, ServiceCatalog> serviceMap = CollectionTools.map(
            CollectionTools.array(new String[]{decode(emptyString),
                    decode(emptyString),
                    decode(emptyString),
                    decode(emptyString),
                    decode(emptyString),
                    decode(emptyString)}),
            CollectionTools.array(new ServiceCatalog[]{new DefaultServiceCatalog(),
                    new ExtendedServiceCatalog(),
                    new ProfessionalServiceCatalog(),
                    new ServiceDescriptorCatalog(),
                    new TrialServiceCatalog(),
                    new ServiceCatalog2()}));
    /**
     * Text form of an SSH public key. createLicenseService parses it into the key that the license
     * file's KeyPairSigner is built from.
     */
    private static final String licensePublicKey = decode(emptyString);
    /**
     * Positional table of the remaining decoded values, read by index: 0 is the SEVERE message in
     * main, 1 to 7 go to the license service, 8 to 30 to searching, 31 is the format in
     * logServiceDenied, and 32 to 58 go to the SFTP algorithms. Inserting or removing an entry
     * shifts every later index.
     */
    private static final String[] strings = new String[]{
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString),
            decode(emptyString)
    };

    /**
     * Source of every transacted data source in this class. It is built first in the constructor
     * and disposed last in dispose.
     */
    private final DataSourceFactory<String> sourceFactory;
    private final LicenseService licenseService;
    private final DBDriverService dbDriverService;
    private final KeystoreService keystoreService;
    private final SearchingService searchingService;
    private final AccountQuotaService accountQuotaService;
    private final JettyService jettyService;
    /**
     * Created in the constructor but started only in start().
     */
    private final ServerManagementService serverManagementService;
    private final DocumentViewerService documentViewerService;
    /**
     * Also created in the constructor and started only in start(), right after
     * StartApplicationRequest.
     */
    private final FailoverService failoverService;
    private final Logger logger;

    public static int count = 0;

    /**
     * The provider, logging and SSL setup run outside the try block. A failure there propagates
     * out of main instead of being logged and turned into exit status 1. Security.addProvider
     * registers BouncyCastle for the whole JVM before any subsystem is built.
     */
    public static void main(String[] args) throws Exception {
        int launches = count;
        Security.addProvider(new BouncyCastleProvider());
        LogManagerTools.initLogManager(new FileSource(logConfigPath));
        SSLContextTools.initDefaultParameters(sslParametersPath);

        try {
            // The directories must exist before construction, which builds the source factory on
            // dataDirectory. Any exception from the constructor or from start() is logged at
            // SEVERE with strings[0] and ends the JVM with status 1.
            createDirectories();
            new ServerApplication().start();
        } catch (Exception e) {
            Logger.getLogger(loggerName).log(Level.SEVERE, strings[0], e);
            System.exit(1);
        }

        if (launches != 0) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    private static void createDirectories() throws IOException {
        FileTools.createDirectory(dataDirectory);
        FileTools.createDirectory(tempDirectory);
    }

    /**
     * The order is a dependency chain. sourceFactory must exist before any getTransactedSource
     * call, and licenseService is started before startLicensedService posts its LicensedRequest.
     * Only the services this class starts or disposes later are kept in fields.
     */
    private ServerApplication() throws Exception {
        logger = Logger.getLogger(loggerName);
        sourceFactory = new TransactedFileSourceFactory(emptyString, dataDirectory);
        licenseService = createLicenseService();
        licenseService.start(this);
        dbDriverService = createDBDriversService();
        dbDriverService.start(this);
        keystoreService = createKeystoreService();
        keystoreService.start(this);
        searchingService = createSearchingService();
        searchingService.start(this);
        jettyService = createWebService();
        jettyService.start(this);
        // These objects are built with this as their context and are not stored. initDomainManager
        // runs after the keystore, search and web services have been started.
        new FileBackedStore(this, fileStoreName, true);
        initDomainManager();
        new ServerSettingsService(this, createDataFile(serverSettingsName, serverSettingsKey, serverSettingsIv));
        serverManagementService = createServerManagementService();
        // Both email files are enciphered with the same key and IV.
        new EmailServiceConfigurationHandler(this,
                createDataFile(emailConfigName, emailKey, emailIv),
                createDataFile(emailPropertiesName, emailKey, emailIv));
        documentViewerService = new DocumentViewerService(documentViewerPath);
        documentViewerService.start(this);
        accountQuotaService = createAccountQuotaService();
        // Unlike the services above, the quota service starts only if posting LicensedRequest
        // succeeds. If it fails, the service stays unstarted, and construction carries on.
        startLicensedService(accountQuotaService, AccountQuotaService.class);
        new ResetLostPasswordService(this, createDataFile(resetPasswordName, resetPasswordKey, resetPasswordIv));
        failoverService = createFailoverService();
        // The hook is registered before InitApplicationRequest fires, so a JVM shutdown from this
        // point on runs ShutdownTask.
        setShutdownHook();
        new InitApplicationRequest(this).fire();
    }

    private FailoverService createFailoverService() throws Exception {
        return new FailoverService(this, createDataFile(failoverDataName, failoverKey, failoverIv), failoverKeyName, keystorePassword);
    }

    /**
     * The license file is read through a plain FileSource at licenseFilePath rather than the
     * transacted factory. It is given a KeyPairSigner built from the public key alone, with null
     * as the second argument. License data goes to an EncryptedLongFile on the transacted source
     * licenseDataName, with strings[6] as its second argument.
     */
    private LicenseService createLicenseService() throws Exception {
        KeyPairSigner signer = new KeyPairSigner(new SshPublicKeyString(
                licensePublicKey).getPublicKey().getKey(), null);
        SignedAttributeMapFile source = new SignedAttributeMapFile(new FileSource(licenseFilePath),
                signer, strings[7], strings[2], strings[3], strings[1], strings[5]);
        return new LicenseService(
                source, licenseInfo, productName, licenseKeyName, strings[4], serviceMap, licenseHandler,
                licenseProviderName, new EncryptedLongFile(getTransactedSource(licenseDataName), strings[6]));
    }

    private DBDriverService createDBDriversService() throws Exception {
        DriversFile file = new DriversFile(getTransactedSource(driversFileName));

        return new DBDriverService(file);
    }

    /**
     * Each of the four keystore map files sits on its own transacted source, wrapped with its own
     * password, and KeystoreService receives all four.
     */
    private KeystoreService createKeystoreService() throws Exception {
        CertificateMapFile certificateFile = new CertificateMapFile(getTransactedSource(certificateMapName, certPassword));
        PublicKeyMapFile publicKeyFile = new PublicKeyMapFile(getTransactedSource(publicKeyMapName, publicKeyPassword));
        KeyPairMapFile keyPairFile = new KeyPairMapFile(getTransactedSource(keyPairMapName, keyPairPassword));
        PGPKeystoreFile pgpFile = new PGPKeystoreFile(getTransactedSource(pgpKeystoreName, pgpPassword));

        return new KeystoreService(certificateFile, publicKeyFile, keyPairFile, pgpFile);
    }

    /**
     * Wires up full-text search. A MIME map file selects a content provider for each type,
     * LuceneEngine indexes through it under searchIndexPath, and SearchingService keeps its own
     * state in a data file with no cipher layer.
     */
    private SearchingService createSearchingService() throws Exception {
        DataFile indexFile = createDataFile(strings[28]);
        // 86400000 ms is 24 hours (86400000 / 3600000 = 24). The four booleans are passed through
        // unchanged.
        SearchingServiceConfiguration searchingServiceConfiguration = new SearchingServiceConfiguration(Long.valueOf(86400000L), true, true, true, true);

        TextContentProvider textContentProvider = new TextContentProvider();
        RTFContentProvider rtfContentProvider = new RTFContentProvider();
        PDFBoxContentProvider pdfBoxContentProvider = new PDFBoxContentProvider();
        POIContentProvider poiContentProvider = new POIContentProvider();

        MimetypesMapFile mimetypesMapFile = new MimetypesMapFile(getTransactedSource(strings[15]));
        // Each provider instance is shared across several keys: text has eleven registrations, RTF
        // two, PDF one and POI three.
        MimeContentProvider mimeContentProvider = new MimeContentProvider(mimetypesMapFile)
                .withProvider(strings[27], textContentProvider)
                .withProvider(strings[25], textContentProvider)
                .withProvider(strings[21], textContentProvider)
                .withProvider(strings[30], textContentProvider)
                .withProvider(strings[13], textContentProvider)
                .withProvider(strings[17], textContentProvider)
                .withProvider(strings[9], textContentProvider)
                .withProvider(strings[10], textContentProvider)
                .withProvider(strings[8], textContentProvider)
                .withProvider(strings[24], textContentProvider)
                .withProvider(strings[16], textContentProvider)
                .withProvider(strings[11], rtfContentProvider)
                .withProvider(strings[29], rtfContentProvider)
                .withProvider(strings[12], pdfBoxContentProvider)
                .withProvider(strings[18], poiContentProvider)
                .withProvider(strings[26], poiContentProvider)
                .withProvider(strings[23], poiContentProvider);

        // searchIndexPath is also given to DomainManager and PFServiceFactory, so they share this
        // location with the index.
        LuceneEngine searchIndexProvider = new LuceneEngine(
                new FSDirectoryManager(searchIndexPath,
                        strings[20],
                        strings[14],
                        strings[19]),
                strings[22],
                10000,
                mimeContentProvider);

        return new SearchingService(indexFile, searchingServiceConfiguration, searchIndexProvider);
    }

    private AccountQuotaService createAccountQuotaService() throws Exception {
        DataFile file = createDataFile(accountQuotaName, accountQuotaKey, accountQuotaIv);

        return new AccountQuotaService(file);
    }

    /**
     * The configuration carries webName, the same name WebServiceFactory registers under, plus the
     * descriptor, temp and web directories and the mode. The editable settings come from a
     * transacted WebConfigurationFile.
     */
    private JettyService createWebService() throws Exception {
        WebApplicationConfiguration configuration = new WebApplicationConfiguration(emptyString, webName, webDescriptorPath, webTempDirectory,
                webDirectory, webMode);
        WebConfigurationFile file = new WebConfigurationFile(getTransactedSource(webConfigFileName));

        return new JettyService(file, configuration, new File(jettyHomePath));
    }

    /**
     * The management keystore is a JCE keystore file on a transacted source, opened with
     * keystorePassword. The same password is also handed to the service.
     */
    private ServerManagementService createServerManagementService() throws Exception {
        ManagerConfigurationFile configurationFile = new ManagerConfigurationFile(getTransactedSource(managerConfigName));
        DataSourceFile file = JCE.keyStoreFile(getTransactedSource(managementKeystoreName), keystorePassword);
        return new ServerManagementService(configurationFile, file, keystorePassword);
    }

    /**
     * Any exception from the post or from service.start is caught here. The service then stays
     * unstarted, startup continues, and the refusal is only logged at CONFIG.
     */
    private void startLicensedService(Service<EventContext> service, Class serviceClass) throws Service.ServiceException {
        try {
            post(new LicensedRequest(serviceClass));
            service.start(this);
        } catch (Exception e) {
            logServiceDenied(service);
        }
    }

    /**
     * Builds the registry, account manager and test handler first, then every factory and guard,
     * and creates DomainManager last, after all of them exist.
     */
    private void initDomainManager() throws IOException {
        new DomainRegistry(this);
        new AccountManager(this);
        new TestMessageHandler(this);
        initServiceFactories();
        initRestrictions();
        new DomainManager(this, searchIndexPath, domainDescriptorName);
    }

    /**
     * Every factory here that takes a DataFileFactory gets this one XMLFileFactory, whose sources
     * are enciphered with factoryKey and factoryIv. Changing that pair affects all of them at
     * once.
     */
    private void initServiceFactories() {
        XMLFileFactory factory = new XMLFileFactory<>(new EncipheredSource.KeyedFactory(sourceFactory, factoryKey, factoryIv));
        new AccountAuthenticationServiceFactory(
                this, accountAuthName, factory);
        new DBAccessAuthenticationServiceFactory(
                this, dbAccessAuthName, factory);
        new DBAuthenticationServiceFactory(
                this, dbAuthName, factory);
        new LDAPAccessAuthenticationServiceFactory(
                this, ldapAccessAuthName, factory);
        new LDAPAuthenticationServiceFactory(
                this, ldapAuthName, factory);
        new CustomAuthenticationServiceFactory(
                this, customAuthName, factory);
        new PamAuthenticationServiceFactory(
                this, pamAuthName, factory);
        new NtlmServiceFactory(
                this, ntlmName, factory);
        new AuditServiceFactory(
                this, auditName, factory, true);
        new EventLogServiceFactory(
                this, eventLogName, factory);
        new SyslogServiceFactory(
                this, syslogName, factory, true);
        new DBStoreServiceManager(
                this, dbStoreName, factory);
        new ListenerServiceFactory(this, listenerName,
                factory);
        new FileStoreService(this, gatewayName, factory);
        initSftpServiceFactory(factory);

        // WebServiceFactory also receives a second XMLFileFactory keyed with webFactoryKey and
        // webFactoryIv. It gets webName twice, as its registration name and as its last argument;
        // WebDavServiceManager below does the same with webSiteName.
        new WebServiceFactory(this, webName,
                factory,
                new XMLFileFactory<>(
                        new EncipheredSource.KeyedFactory(
                                sourceFactory,
                                webFactoryKey,
                                webFactoryIv)),
                webDirectory, webName);
        new WebDavServiceManager(this, webSiteName,
                factory, webDirectory, webSiteName);
        initTriggerServiceFactory(factory);
        new ReportingServiceFactory(this, reportingName, factory);
        initResourceServiceFactory(factory);
        new IpAuthorizationService(this, accessControlName, factory);
        new TimeAccessServiceFactory(this, timeAccessName, factory);
        new SecurityPolicyServiceFactory(this, securityPolicyName, factory);
        new MaxIPConnectionsHandler(this, connectionPolicyName, factory);
        new AccountAuthorizationHandler(this, accountPolicyName, factory);
        new PasswordServiceHandler(this, passwordPolicyName, factory);
        new SessionPolicyServiceFactory(this, sessionPolicyName, factory);
        new MaxFileDownloadSizeHandler(this, transferPolicyName, factory);
        new AccountTemplateService(this, notificationName, factory);
        new MaxSessionDownloadsHandler(this, schedulerName, factory);
        new MaxSessionUploadsHandler(this, moduleName, factory);
        new ConnectorServiceFactory(this, connectorName, factory);
        new MonitoringServiceFactory(this, monitoringName, factory);
        new ClusterServiceFactory(this, clusterName, factory);
        new UploadLimitServiceFactory(this, uploadLimitName, factory);
        new BandwidthServiceFactory(this, bandwidthName, factory);
        new StatisticsServiceFactory(this, statisticsName, factory);
        new UsageServiceFactory(this, usageName, factory);
        // PFServiceFactory also takes searchIndexPath ahead of its name, unlike the other
        // factories.
        new PFServiceFactory(this, searchIndexPath, phoneFactorName, factory);
    }

    private void initTriggerServiceFactory(DataFileFactory factory) {
        new TriggerServiceFactory(this, triggerName, factory);
    }

    /**
     * The FTP, SFTP and WebDAV resource factories take only the context. They are created before
     * ResourceServiceHandler.
     */
    private void initResourceServiceFactory(DataFileFactory factory) {
        new FtpResourceFactory(this);
        new SftpResourceFactory(this);
        new WebDavResourceFactory(this);
        new ResourceServiceHandler(this, resourceName, factory);
    }

    /**
     * Registers the SSH algorithms for the SFTP factory. Each has a name from strings[32] to
     * strings[58] and a boolean passed as the third argument. strings[44] is the shared parameter
     * of every handler that takes a string: DhKeyExchangeHandler, AlgorithmSpec and PacketFactory.
     */
    private void initSftpServiceFactory(DataFileFactory factory) {
        SftpServiceFactory sftpServiceFactory = new SftpServiceFactory(this, sftpName, factory);
        sftpServiceFactory.addAlgorithm(strings[38],
                new DhKeyExchangeHandler(DhKeyExchangeHandler.PRIME, DhKeyExchangeHandler.GENERATOR, strings[44]), true);
        // AlgorithmSpec takes a second name and two ints, passed as given. strings[36] serves two
        // registrations, and strings[45] and strings[54] serve three each.
        sftpServiceFactory.addAlgorithm(strings[53],
                new AlgorithmSpec(strings[56], strings[44], 16, 8), true);
        sftpServiceFactory.addAlgorithm(strings[55],
                new AlgorithmSpec(strings[50], strings[44], 24, 8), true);
        sftpServiceFactory.addAlgorithm(strings[42],
                new AlgorithmSpec(strings[36], strings[44], 32, 16), false);
        sftpServiceFactory.addAlgorithm(strings[49],
                new AlgorithmSpec(strings[36], strings[44], 32, 16), false);
        sftpServiceFactory.addAlgorithm(strings[52],
                new AlgorithmSpec(strings[54], strings[44], 32, 16), false);
        sftpServiceFactory.addAlgorithm(strings[34],
                new AlgorithmSpec(strings[54], strings[44], 24, 16), false);
        sftpServiceFactory.addAlgorithm(strings[58],
                new AlgorithmSpec(strings[54], strings[44], 16, 16), false);
        sftpServiceFactory.addAlgorithm(strings[33],
                new AlgorithmSpec(strings[45], strings[44], 32, 16), false);
        sftpServiceFactory.addAlgorithm(strings[43],
                new AlgorithmSpec(strings[45], strings[44], 24, 16), false);
        sftpServiceFactory.addAlgorithm(strings[46],
                new AlgorithmSpec(strings[45], strings[44], 16, 16), false);
        sftpServiceFactory.addAlgorithm(strings[32],
                new AlgorithmSpec(strings[40], strings[44], 16, 8), false);
        sftpServiceFactory.addAlgorithm(strings[41],
                new AlgorithmSpec(strings[48], strings[44], 16, 8), false);
        // strings[35] names three registrations: NoneCipher here, and NoneMac and NoneCompression
        // below.
        sftpServiceFactory.addAlgorithm(strings[35],
                new NoneCipher(), false);
        // PacketFactory takes a name, strings[57] or strings[37], and an int passed as given.
        sftpServiceFactory.addAlgorithm(strings[51],
                new PacketFactory(strings[57], strings[44], 20), true);
        sftpServiceFactory.addAlgorithm(strings[47],
                new PacketFactory(strings[37], strings[44], 16), true);
        sftpServiceFactory.addAlgorithm(strings[35],
                new NoneMac(), false);
        sftpServiceFactory.addAlgorithm(strings[39],
                new Flags(), true);
        sftpServiceFactory.addAlgorithm(strings[35],
                new NoneCompression(), true);
    }

    /**
     * Called from initDomainManager after initServiceFactories, so the four guards are built after
     * every factory.
     */
    private void initRestrictions() {
        new PermissionChecker(this);
        new ProtectedClassGuard(this);
        new SecurityClassExclusionGuard(this);
        new ServiceAccessGuard(this);
    }

    /**
     * Runs after the constructor has fired InitApplicationRequest. StartApplicationRequest goes
     * out first, then failover, the two timers and management start. The online license check
     * comes last, so a failure there reaches main's catch after everything else is running.
     */
    private void start() throws Exception {
        new StartApplicationRequest(this).fire();
        failoverService.start(this);
        startGcTimer();
        startMetronom();
        serverManagementService.start(this);
        licenseService.verifyLicenseOnline();
    }

    /**
     * A daemon timer, so it does not keep the JVM alive. GcTask first runs after 60000 ms (60 s),
     * then with 5000 ms (5 s) between runs. Timer.schedule is fixed-delay, so a slow run pushes
     * later runs back.
     */
    private void startGcTimer() {
        Timer timer = new Timer(true);
        timer.schedule(new GcTask(this), 60000L, 5000L);
    }

    /**
     * Same daemon-timer pattern: MetronomeTask first runs after 1 s and repeats with a 1 s fixed
     * delay, so ticks can drift later under load.
     */
    private void startMetronom() {
        Timer timer = new Timer(true);
        timer.schedule(new MetronomeTask(this), 1000L, 1000L);
    }

    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownTask(this)));
    }

    /**
     * Both events are fired before any service is disposed, so listeners run while the services
     * are still live. sourceFactory is disposed last, after the services whose sources it created.
     */
    private void dispose() {
        new ApplicationStoppedEvent(this).fire();
        new ApplicationDisposedEvent(this).fire();
        jettyService.dispose();
        documentViewerService.dispose();
        keystoreService.dispose();
        accountQuotaService.dispose();
        searchingService.dispose();
        dbDriverService.dispose();
        licenseService.dispose();
        sourceFactory.dispose();
    }

    /**
     * The createDataFile overloads differ only in the source: by name alone, wrapped with a
     * password, or wrapped with a key and IV. All of them end in the DataSource variant.
     */
    private <T> DataFile<T> createDataFile(String name, String password) throws Exception {
        return createDataFile(getTransactedSource(name, password));
    }

    private <T> DataFile<T> createDataFile(String name, byte[] key, byte[] iv) throws Exception {
        return createDataFile(getTransactedSource(name, key, iv));
    }

    private <T> DataFile<T> createDataFile(String name) throws Exception {
        return createDataFile(getTransactedSource(name));
    }

    /**
     * Every data file is a ComponentFile with an XML reader and writer codec, so stored settings
     * are XML on top of whatever cipher layer the source adds.
     */
    private <T> DataFile<T> createDataFile(DataSource source) throws Exception {
        return new ComponentFile<T>(source, new ComponentCodec<T>(new XMLDataReader<T>(),
                new XMLDataWriter<T>()));
    }

    /**
     * Sources come from sourceFactory by name. The two overloads below wrap that source with
     * EncipheredSource.createBlowfishSource, using either a password or a key and IV.
     */
    private DataSource getTransactedSource(String name) throws Exception {
        return sourceFactory.create(name);
    }

    private DataSource getTransactedSource(String name, String password) throws Exception {
        return EncipheredSource.createBlowfishSource(getTransactedSource(name), password);
    }

    private DataSource getTransactedSource(String name, byte[] key, byte[] iv) throws Exception {
        return EncipheredSource.createBlowfishSource(getTransactedSource(name), key, iv);
    }

    /**
     * Returns early when CONFIG is off, which skips the String.format call. strings[31] is used as
     * a format string with the service's simple class name as its one argument; for the quota
     * service that argument is AccountQuotaService.
     */
    private void logServiceDenied(Service<EventContext> service) {
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }
        String message = String.format(strings[31], service.getClass().getSimpleName());
        logger.log(Level.CONFIG, message);
    }

    // lets the shutdown task dispose the application
    static void disposeApplication(ServerApplication application) {
        application.dispose();
    }

    /**
     * XORs each char with XORING, cycling through the key by position. With five key chars, index
     * 7 uses XORING[7 % 5], which is XORING[2].
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        // A single-char input gets two XORs: with 'X' here, then with XORING[0] in the loop.
        if (chars.length == 1) {
            chars[0] ^= 'X';
        }
        final int charCount = chars.length;
        for (int i = 0; i < charCount; i++) {
            chars[i] ^= XORING[i % XORING.length];
        }
        // Interning means equal decoded values share one String instance.
        String decoded = new String(chars).intern();
        return decoded;
    }
}
