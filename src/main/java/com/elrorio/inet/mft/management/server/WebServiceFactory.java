package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.keystore.web.ManageKeystoreHandler;
import com.elrorio.inet.mft.subsystems.docviewer.web.DocumentViewerMessageHandler;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web.UploadFormMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.CwdMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DeleteMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.DownloadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.EmailFileMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.ListMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.MakeDirMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.RenameMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SearchMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.SwitchUiMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.UploadMessageHandler;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.TaggedPropertiesFile;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * The factory of the HTTP transports of the domains (the web interface): it reads the texts of
 * the web pages (one properties file per language) when the application starts, and gives each
 * HTTP service its settings and the store of the files sent by e-mail.
 */
public class WebServiceFactory extends AbstractServiceHandler implements InitApplicationRequest.Handler,
        ServiceMessageHandler, ServiceLookup, ServiceAdminListener, ServiceExportListener {

    private static final long DEFAULT_CONNECTION_TIMEOUT = 30L * 60L * 1000L;

    private final DataFileFactory emailFileFactory;
    private final String directory;
    private final String filePattern;
    private HttpConfiguration configuration = new HttpConfiguration();
    private TaggedProperties defaultProperties;

    public WebServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory,
                             DataFileFactory emailFileFactory, String directory, String filePattern) {
        super(context, name, dataFileFactory);
        Assert.notNull(emailFileFactory);
        this.emailFileFactory = emailFileFactory;
        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(filePattern);
        this.filePattern = filePattern;
        logInfo(getClass().getSimpleName());
        bindEvents();
    }

    public synchronized void handle(InitApplicationRequest request) {
        File[] files = new File(directory).listFiles(new PrefixFileFilter(filePattern));
        List<TaggedProperties> languages = CollectionTools.newLinkedList();
        if (files != null) {
            for (File file : files) {
                try {
                    languages.add(new TaggedPropertiesFile(new FileSource(file)).read());
                } catch (IOException e) {
                    logger.log(Level.WARNING, file.getPath(), e);
                }
            }
        }
        TaggedProperties[] tags = languages.toArray(new TaggedProperties[languages.size()]);
        configuration = new HttpConfiguration(tags, null, null, DEFAULT_CONNECTION_TIMEOUT, "", true, true, true, true,
                true, true, false, new Form[0]);
        defaultProperties = tags.length > 0 ? tags[0] : null;
    }

    public synchronized void handle(CreateServiceRequest request) {
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            checkPermission(request, HttpService.class);
            HttpServiceDescriptor descriptor = (HttpServiceDescriptor) request.getDescriptor();
            HttpConfiguration http = (HttpConfiguration) resolveConfiguration(request, HttpConfiguration.class, configuration);
            if (defaultProperties != null) {
                http.correctLanguages(defaultProperties);
            }
            Domain domain = request.getDomain();
            DataFile<EmailFileDescriptor[]> emailFiles = emailFileFactory.create(domain.getName());
            request.setService(createService(domain, new Settings(descriptor, http, emailFiles)));
        } catch (PermissionException e) {
            request.setError(new PermissionDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, e.toString(), e);
            request.setError(new ErrorResponse(e));
        }
    }

    public synchronized void handle(DescriptorRequest request) {
        if (!HttpService.class.equals(request.getService().getClass())) {
            return;
        }
        final HttpServiceDescriptor descriptor = new HttpServiceDescriptor();
        ((HttpService) request.getService()).export(new HttpService.Exporter() {
            public void setHttpAllowed(boolean httpAllowed) {
                descriptor.setHttpAllowed(httpAllowed);
            }

            public void setHttpsAllowed(boolean httpsAllowed) {
                descriptor.setHttpsAllowed(httpsAllowed);
            }
        });
        request.setDescriptor(descriptor);
    }

    public synchronized void handle(AccessEvent event) {
        denyIfMismatched(event, HttpServiceDescriptor.class, HttpService.class);
    }

    public synchronized void applyConfiguration(ConfigurationEvent event) {
        event.setConfiguration(configuration);
    }

    public synchronized void handle(ConfigurationQueryEvent event) {
        event.setConfiguration(loadConfiguration(event.getDomain(), configuration));
    }

    public synchronized void authorizeConfigurationAccess(ConfigurationAccessEvent event) {
        applyConfiguration(event, HttpConfiguration.class);
    }

    public void authorizeServiceAccess(TransportServiceQuery query) {
        query.addServiceType(HttpService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(InitApplicationRequest.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationQueryEvent.class, this);
        context.bind(ConfigurationAccessEvent.class, this);
        context.bind(TransportServiceQuery.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return HttpServiceDescriptor.class.equals(descriptor.getClass());
    }

    private HttpService createService(Domain domain, HttpService.Importer importer) throws IOException {
        HttpService service = new HttpService(domain, importer);
        service.bind(BindEvent.class, new CwdMessageHandler());
        service.bind(BindEvent.class, new ListMessageHandler());
        service.bind(BindEvent.class, new DownloadMessageHandler());
        service.bind(BindEvent.class, new UploadMessageHandler());
        service.bind(BindEvent.class, new DeleteMessageHandler());
        service.bind(BindEvent.class, new MakeDirMessageHandler());
        service.bind(BindEvent.class, new RenameMessageHandler());
        service.bind(BindEvent.class, new SearchMessageHandler());
        service.bind(BindEvent.class, new SwitchUiMessageHandler());
        service.bind(BindEvent.class, new EmailFileMessageHandler());
        // what the session carries (redirect URL, account link, document viewer, upload forms) and the list offers
        service.bind(BindEvent.class, new LogoutHandler());
        service.bind(BindEvent.class, new ManageAccountHandler());
        service.bind(BindEvent.class, new ManageUsersHandler());
        service.bind(BindEvent.class, new ManageVirtualPathsHandler());
        service.bind(BindEvent.class, new ChangePasswordHandler());
        service.bind(BindEvent.class, new DocumentViewerMessageHandler());
        service.bind(BindEvent.class, new ManageKeystoreHandler());
        service.bind(BindEvent.class, new UploadFormMessageHandler());
        // the domain hears of the sessions as it does of WebDAV's (WebDavServiceManager)
        service.bind(BindEvent.class, new com.elrorio.inet.mft.transport.DomainEventHandler(domain));
        service.bind(BindEvent.class, new com.elrorio.inet.mft.transport.DomainRequestHandler(domain));
        service.bind(BindEvent.class, new com.elrorio.inet.mft.transport.DomainCommandHandler(domain));
        service.bind(BindEvent.class, new com.elrorio.inet.mft.transport.DomainActionHandler(domain));
        service.bind(BindEvent.class, new com.elrorio.inet.mft.transport.DomainMessageHandler(domain));
        return service;
    }

    /** The settings of one HTTP service: its descriptor with the domain's HTTP configuration. */
    private static final class Settings implements HttpService.Importer {

        private final HttpServiceDescriptor descriptor;
        private final HttpConfiguration configuration;
        private final DataFile<EmailFileDescriptor[]> emailFiles;

        Settings(HttpServiceDescriptor descriptor, HttpConfiguration configuration, DataFile<EmailFileDescriptor[]> emailFiles) {
            this.descriptor = descriptor;
            this.configuration = configuration;
            this.emailFiles = emailFiles;
        }

        public boolean getHttpAllowed() {
            return descriptor.getHttpAllowed();
        }

        public boolean getHttpsAllowed() {
            return descriptor.getHttpsAllowed();
        }

        public String getRedirectionUrl() {
            return configuration.getRedirectionUrl();
        }

        public boolean getShowLoginInfo() {
            return configuration.getShowLoginInfo();
        }

        public boolean getShowAccountLink() {
            return configuration.getShowAccountLink();
        }

        public boolean getShowButtonsShortcuts() {
            return configuration.getShowButtonsShortcuts();
        }

        public boolean getShowTransferType() {
            return configuration.getShowTransferType();
        }

        public boolean getShowSearch() {
            return configuration.getShowSearch();
        }

        public boolean getDocumentViewerEnabled() {
            return configuration.getDocumentViewerEnabled();
        }

        public boolean getUseFlashUploadComponent() {
            return configuration.getUseFlashUploadComponent();
        }

        public long getConnectionTimeout() {
            return configuration.getConnectionTimeout();
        }

        public Map<String, TaggedProperties> getLanguages() {
            Map<String, TaggedProperties> languages = new LinkedHashMap<String, TaggedProperties>();
            if (configuration.getLanguages() != null) {
                for (TaggedProperties language : configuration.getLanguages()) {
                    languages.put(language.getTag(), language);
                }
            }
            return languages;
        }

        public Map<String, byte[]> getIcons() {
            byte[] logo = configuration.getLogoBytes();
            if (logo == null) {
                return Collections.emptyMap();
            }
            Map<String, byte[]> icons = new LinkedHashMap<String, byte[]>();
            for (String tag : getLanguages().keySet()) {
                icons.put(tag, logo);
            }
            return icons;
        }

        public AutoLogoutTimeout getAutoLogoutTimeout() {
            return configuration.getAutoLogoutTimeout();
        }

        public List<Form> getUploadForms() {
            Form[] forms = configuration.getUploadForms();
            return forms != null ? Arrays.asList(forms) : Collections.<Form>emptyList();
        }

        public DataFile<EmailFileDescriptor[]> getEmailTransferDataFile() {
            return emailFiles;
        }
    }
}
