/*
 * Manages WebDAV transport services. On application init it reads the tagged property files in a
 * directory into a shared configuration and a default property set. Creation requests then build
 * WebDavService instances from that configuration, each wired with protocol and applet-session
 * handlers. Other events export a service's descriptor, deny mismatched access and hand out the
 * configuration. All event handlers are synchronized on the instance, so init cannot interleave
 * with requests that read configuration and defaultProperties, and init must run before services
 * are created.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.keystore.web.ManageKeystoreHandler;
import com.elrorio.inet.mft.subsystems.docviewer.web.DocumentViewerMessageHandler;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AppletUiMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.CopyMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.DeleteMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.GetMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MkcolMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MoveMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.OptionsMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PropfindMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.ProppatchMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PutMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.RefreshMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.SwitchUiMsgHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.TaggedPropertiesFile;
import com.elrorio.util.serialization.xml.ByteArrayShell;
import com.elrorio.util.service.Service;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

public class WebDavServiceManager
    extends AbstractServiceHandler
    implements InitApplicationRequest.Handler, ServiceMessageHandler,
        ServiceLookup, ServiceAdminListener, ServiceExportListener {

    /**
     * One shell is built for the class from a decoded constant and passed to every configuration
     * built at init.
     */
    private static final ByteArrayShell shell = new ByteArrayShell(decodeStrings(toXorChars("")));
    private final String directory;
    private final String filePattern;
    /**
     * Null until handle(InitApplicationRequest) succeeds; replaced on each later init.
     */
    private WebDavConfiguration configuration;
    /**
     * Chosen at init by selectDefaultProperties; null when no file could be parsed.
     */
    private TaggedProperties defaultProperties;

    public WebDavServiceManager(EventContext context, String serviceName,
            DataFileFactory tokenFactory, String directory, String filePattern) {
        super(context, serviceName, tokenFactory);
        Assert.isValidString(directory);
        this.directory = directory;
        Assert.isValidString(filePattern);
        this.filePattern = filePattern;
        String startupMessage = encodedStrings[1];
        logInfo(startupMessage);
        // Runs last, after directory and filePattern are set, so events arriving at once see valid
        // fields.
        bindEvents();
    }

    public synchronized void handle(InitApplicationRequest appRequest) {
        File base = new File(directory);
        // listFiles returns null when the directory is missing or unreadable; the check below
        // treats that like no match.
        File[] tagFiles = base.listFiles(new PrefixFileFilter(filePattern));
        List<TaggedProperties> properties = CollectionTools.newLinkedList();
        // On this error configuration keeps its previous value, which is null on the first init.
        if (tagFiles == null || tagFiles.length == 0) {
            appRequest.setError(new Exception(String.format(encodedStrings[2], filePattern, directory)));
            return;
        }
        // Files that fail to read are logged and skipped, so tagArray can be shorter than
        // tagFiles, even empty.
        for (File tagFile : tagFiles) {
            readPropertiesFile(tagFile, properties);
            if (flag != 0) break;
        }
        TaggedProperties[] tagArray = properties.toArray(new TaggedProperties[properties.size()]);
        configuration = new WebDavConfiguration(tagArray, shell, true, "", true,
                true, false);
        // Prefers the first set with an empty tag, else the first set, else null; e.g. tags "x",
        // "", "y" pick the second.
        defaultProperties = selectDefaultProperties(tagArray,
                tagArray.length > 0 ? tagArray[0] : null);
    }

    public synchronized void handle(CreateServiceRequest cr) {
        // Leaves the request untouched when the descriptor is not exactly a
        // WebDavServiceDescriptor.
        if (!supports(cr.getDescriptor())) return;
        try {
            // A PermissionException becomes PermissionDeniedResponse; any other Throwable is
            // logged as a warning and returned as ErrorResponse.
            checkPermission(cr, WebDavService.class);
            WebDavServiceDescriptor descriptor = (WebDavServiceDescriptor) cr.getDescriptor();
            WebDavConfiguration ftpConfig =
                (WebDavConfiguration) resolveConfiguration(cr, WebDavConfiguration.class, configuration);
            // Uses the defaults chosen at init, so a service created before init gets null
            // defaults.
            ftpConfig.correctLanguages(defaultProperties);
            ServiceExport serviceExport = ServiceExport.of(ftpConfig, descriptor);
            cr.setService(createService(cr.getDomain(), serviceExport));
        } catch (PermissionException e) {
            cr.setError(new PermissionDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, encodedStrings[0], t);
            cr.setError(new ErrorResponse(t));
        }
    }

    public synchronized void handle(DescriptorRequest dr) {
        if (!isWebDavService(dr.getService())) return;
        WebDavService service = (WebDavService) dr.getService();
        // The service fills an empty export that becomes its descriptor, the reverse of the path
        // in handle(CreateServiceRequest).
        ServiceExport export = ServiceExport.empty();
        service.export(export);
        dr.setDescriptor(export.toDescriptor());
    }

    public synchronized void handle(AccessEvent e) {
        denyIfMismatched(e, WebDavServiceDescriptor.class, WebDavService.class);
    }

    public synchronized void applyConfiguration(ConfigurationEvent ce) {
        ce.setConfiguration(configuration);
    }

    public synchronized void handle(ConfigurationQueryEvent cqe) {
        cqe.setConfiguration(loadConfiguration(cqe.getDomain(), configuration));
    }

    public synchronized void authorizeConfigurationAccess(ConfigurationAccessEvent cae) {
        applyConfiguration(cae, WebDavConfiguration.class);
    }

    public synchronized void authorizeServiceAccess(
            TransportServiceQuery serviceAccessEvent) {
        serviceAccessEvent.addServiceType(WebDavService.class);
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
        // Compares exact classes, so a subclass of WebDavServiceDescriptor is not supported.
        return WebDavServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isWebDavService(Service service) {
        // Exact class match, as in supports, so subclasses of WebDavService are ignored.
        return WebDavService.class.equals(service.getClass());
    }

    private WebDavService createService(com.elrorio.inet.mft.common.Domain domain,
                WebDavService.Importer importer) {
        // Protocol handlers go through bind, UI and account handlers through
        // bindAppletSessionEvent; DomainEventHandler is added to both, as two separate instances.
        WebDavService service = new WebDavService(domain, importer);
        service.bind(BindEvent.class, new CopyMsgHandler());
        service.bind(BindEvent.class, new DeleteMsgHandler());
        service.bind(BindEvent.class, new GetMsgHandler());
        service.bind(BindEvent.class, new MkcolMsgHandler());
        service.bind(BindEvent.class, new MoveMsgHandler());
        service.bind(BindEvent.class, new OptionsMsgHandler());
        service.bind(BindEvent.class, new PropfindMsgHandler());
        service.bind(BindEvent.class, new ProppatchMsgHandler());
        service.bind(BindEvent.class, new PutMsgHandler());
        service.bind(BindEvent.class, new com.elrorio.inet.mft.transport.DomainEventHandler(domain));

        service.bindAppletSessionEvent(BindEvent.class, new SwitchUiMsgHandler());
        service.bindAppletSessionEvent(BindEvent.class, new AppletUiMsgHandler());
        service.bindAppletSessionEvent(BindEvent.class, new RefreshMsgHandler());
        service.bindAppletSessionEvent(BindEvent.class, new com.elrorio.inet.mft.transport.DomainEventHandler(domain));
        service.bindAppletSessionEvent(BindEvent.class, new LogoutHandler());
        service.bindAppletSessionEvent(BindEvent.class, new DocumentViewerMessageHandler());
        service.bindAppletSessionEvent(BindEvent.class, new ManageAccountHandler());
        service.bindAppletSessionEvent(BindEvent.class, new ManageUsersHandler());
        service.bindAppletSessionEvent(BindEvent.class, new ManageVirtualPathsHandler());
        service.bindAppletSessionEvent(BindEvent.class, new ChangePasswordHandler());
        service.bindAppletSessionEvent(BindEvent.class, new ManageKeystoreHandler());

        service.bind(BindEvent.class, new com.elrorio.inet.mft.transport.DomainRequestHandler(domain));
        service.bind(BindEvent.class, new com.elrorio.inet.mft.transport.DomainCommandHandler(domain));
        service.bind(BindEvent.class, new com.elrorio.inet.mft.transport.DomainActionHandler(domain));

        service.bindAppletSessionEvent(BindEvent.class,
                new com.elrorio.inet.mft.security.PasswordChangeHandler(domain));

        service.bind(BindEvent.class, new com.elrorio.inet.mft.transport.DomainMessageHandler(domain));
        return service;
    }

    /**
     * An IOException is logged and the list left unchanged; other exceptions escape into init.
     */
    private void readPropertiesFile(File propertiesFile, List<TaggedProperties> properties) {
        try {
            TaggedPropertiesFile file = new TaggedPropertiesFile(new FileSource(propertiesFile));
            properties.add(file.read());
        } catch (IOException e) {
            String warning = encodedStrings[3];
            logger.log(Level.WARNING, warning, e);
        }
    }

    /**
     * "".equals(tag) is false for a null tag, so sets without a tag are skipped without error.
     */
    private TaggedProperties selectDefaultProperties(TaggedProperties[] props, TaggedProperties currentDefault) {
        for (TaggedProperties p : props) {
            String tag = p.getTag();
            if ("".equals(tag)) return p;
            if (flag != 0) break;
        }
        return currentDefault;
    }

    private static final String[] encodedStrings = new String[] {
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars("")),
            decodeStrings(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        // A one-character input is XORed with 0x14; others are returned unchanged.
        char xorChar = s.toCharArray().length == 1 ? (char) 0x14 : 0;
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= xorChar;
        return chars;
    }

    // Decodes a string constant by XOR with a repeating five-value key.
    private static String decodeStrings(char[] source) {
        // XORs each char in place with the mask for its index modulo 5, e.g. index 6 uses 6 % 5 =
        // 1, mask 0x7E, then interns the result.
        for (int i = 0, j = source.length; i < j; i++) {
            int mask;
            switch (i % 5) {
                case 0 : mask = 0x17; break;
                case 1 : mask = 0x7E; break;
                case 2 : mask = 0x67; break;
                case 3 : mask = 0x15; break;
                case 4 : mask = 0x14; break;
                default: mask = 0;
            }
            source[i] = (char) (source[i] ^ mask);
        }
        return new String(source).intern();
    }

}
