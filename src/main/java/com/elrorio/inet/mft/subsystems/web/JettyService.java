/*
 * Runs an embedded Jetty server that hosts one web application, with plain and TLS connectors
 * built from a WebConfiguration stored in a data file. actualStart reads that configuration,
 * falling back to defaults, and binds this object to the event context. It then builds the server
 * and web app context, installs the connectors and starts the server; actualStop unbinds the
 * handlers and stops the server. Management sessions read the configuration or replace it: a
 * replacement stops the server, rebuilds the connectors when the value changed, saves it and
 * starts the server again. Every HTTPS connector build rewrites the keystore file, and
 * UrlRequestEvent handling builds a user's link into the application.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.inet.mft.common.KeyMaterialLoader;
import com.elrorio.inet.mft.UrlRequestEvent;
import com.elrorio.inet.mft.ServiceEventListener;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
import com.elrorio.inet.mft.management.server.HttpsRestartEvent;
import com.elrorio.inet.mft.management.server.ApplyWebConfiguration;
import com.elrorio.inet.mft.management.server.AttachEvent;
import com.elrorio.inet.mft.management.server.DetachEvent;
import com.elrorio.inet.mft.management.server.ServiceLifecycleListener;
import com.elrorio.inet.mft.management.server.ManagerServiceBase;
import com.elrorio.inet.mft.management.server.WebConfigurationAware;
import com.elrorio.inet.mft.management.server.HttpsRestartListener;
import com.elrorio.inet.mft.management.server.AccountsQueryHandler;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.inet.Session;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.KeyStoreLoader;
import com.elrorio.inet.BindEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang.ArrayUtils;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

public final class JettyService extends AbstractService<EventContext> implements MessageHandler, HttpsRestartListener, AccountsQueryHandler, ServiceLifecycleListener, GetWebConfigurationMsg.Handler, SetWebConfigurationMsg.Handler, WebConfigurationAware, ServiceEventListener {

    /**
     * One password protects the keystore file, the private key entry and the truststore, which are
     * all the same file.
     */
    private static final String KEYSTORE_PASSWORD = xorDecode(xorChars(""));
    private static final String KEY_STORE_TYPE = xorDecode(xorChars(""));

    private static final String URL_PATH_SUFFIX = xorDecode(xorChars(""));
    private static final String HTTPS_URL_SCHEME = xorDecode(xorChars(""));

    private static final String QUERY_PREFIX = xorDecode(xorChars(""));
    private static final String QUERY_PARAM_SEPARATOR = xorDecode(xorChars(""));

    private static final String ENCODING = xorDecode(xorChars(""));
    private static final String URI_ERROR_MESSAGE = xorDecode(xorChars(""));

    private static final String loggerName = xorDecode(xorChars(""));
    private static final String showingWebService = xorDecode(xorChars(""));
    private static final String showingGettingWebConfiguration = xorDecode(xorChars(""));
    private static final String showingStartingService = xorDecode(xorChars(""));
    private static final String showingStartingServer = xorDecode(xorChars(""));
    private static final String showingServiceStarted = xorDecode(xorChars(""));
    private static final String showingServiceStopped = xorDecode(xorChars(""));
    private static final String showingServiceDisposing = xorDecode(xorChars(""));
    private static final String showingServerStoppingError = xorDecode(xorChars(""));

    private static final String configurationFileLabel = xorDecode(xorChars(""));
    private static final String applicationConfigurationLabel = xorDecode(xorChars(""));
    private static final String keystoreFileLabel = xorDecode(xorChars(""));
    private static final String configurationLabel = xorDecode(xorChars(""));
    private static final String serverLabel = xorDecode(xorChars(""));
    private static final String httpConnectorLabel = xorDecode(xorChars(""));
    private static final String httpsConnectorLabel = xorDecode(xorChars(""));

    private static final String restartWebServiceError = xorDecode(xorChars(""));

    /**
     * Cipher suites the platform's default SSL socket factory supports, filled once in the static
     * block and sent to management clients with each WebConfigurationMsg.
     */
    private static final String DEFAULT_CIPHER_SUITES[];

    /**
     * Message assemblers registered on every session that sends a BindEvent.
     */
    private static final ManagerMsgAssembler ASSEMBLERS[] = new ManagerMsgAssembler[]{
            new GetWebConfigurationMsg.Assembler(), new WebConfigurationMsg.Assembler(), new SetWebConfigurationMsg.Assembler()};

    private final DataFile<WebConfiguration> configurationFile;
    private final WebApplicationConfiguration applicationConfiguration;
    private final File keystoreFile;
    private final Logger logger;

    /**
     * Current settings; null until actualStart runs, then replaced only by a successful
     * SetWebConfigurationMsg.
     */
    private WebConfiguration configuration;
    private Server server;
    /**
     * Each connector field is null while its protocol is disabled; replaceConnector keeps these
     * fields matched to what the server holds.
     */
    private Connector httpConnector;
    private Connector httpsConnector;

    static {
        DEFAULT_CIPHER_SUITES = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
    }

    /**
     * Checks all three arguments for null, then logs creation; the CONFIG-level log calls toString
     * while configuration and server are still null.
     */
    public JettyService(DataFile<WebConfiguration> configurationFile, WebApplicationConfiguration applicationConfiguration, File keystoreFile) throws Exception {
        Assert.notNull(applicationConfiguration);
        this.applicationConfiguration = applicationConfiguration;
        Assert.notNull(keystoreFile);
        this.keystoreFile = keystoreFile;
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        this.logger = Logger.getLogger(loggerName);
        logServiceCreated();
    }

    /**
     * Makes this object the handler for get and set configuration messages on the bound session
     * and registers the matching assemblers.
     */
    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(GetWebConfigurationMsg.class, this);
        session.bind(SetWebConfigurationMsg.class, this);
        ManagerServiceBase.registerAssemblers(session, ASSEMBLERS);
    }

    public void handle(AttachEvent event) {
        // Subscribes to UrlRequestEvent on the attached domain; the DetachEvent handler removes
        // the same subscription.
        event.getDomain().attach(this, UrlRequestEvent.class);
    }

    public void handle(DetachEvent event) {
        event.getDomain().detach(this, UrlRequestEvent.class);
    }

    /**
     * Hands the current configuration plus login resources and logo to the loader; failures are
     * logged and not rethrown.
     */
    public synchronized void handle(ConfigurationLoader loader) {
        try {
            loader.setConfiguration(configuration,
                    applicationConfiguration.getLoginResources(),
                    applicationConfiguration.getLogo());
        } catch (Exception e) {
            logErrorGettingWebConfiguration(e);
        }
    }

    /**
     * Replies with the current configuration and the supported cipher suites; setHandled runs in
     * finally, so the message is marked handled even when sending fails.
     */
    public synchronized void handle(GetWebConfigurationMsg msg) {
        try {
            new WebConfigurationMsg(msg.getSession(), msg.getId(), configuration, DEFAULT_CIPHER_SUITES, applicationConfiguration.getLoginResources(), applicationConfiguration.getLogo()).send();
        } catch (Throwable e) {
            logErrorGettingWebConfiguration(e);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(SetWebConfigurationMsg msg) {
        WebConfiguration configuration = msg.getConfiguration();
        try {
            // The server is stopped first so connectors can be swapped while it is not serving;
            // this.configuration must already be set, which holds only after actualStart.
            server.stop();
            // Connectors are rebuilt only when the new value differs by equals; an equal value
            // keeps both connectors and the keystore file as they are.
            if (!this.configuration.equals(configuration)) {
                httpConnector = replaceConnector(httpConnector, createHttpConnector(configuration));
                httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
            }
            configurationFile.write(configuration);
            applicationConfiguration.setLoginResources(msg.getResources());
            // An empty logo array keeps the previous logo, while the login resources are always
            // replaced.
            if (msg.getLogoData().length > 0) {
                applicationConfiguration.setLogo(msg.getLogoData());
            }
            // The field changes only after the file write succeeds; if any step throws, the
            // remaining steps, including server.start, are skipped and an error reply is sent.
            this.configuration = configuration;
            server.start();
            // Applies the new settings through the service's event context once the server is
            // running again.
            new ApplyWebConfiguration(context, this.configuration, msg.getResources(), msg.getLogoData()).execute();
            ManagerServiceBase.sendSuccess(msg.getSession(), msg.getId());
        } catch (Throwable e) {
            logErrorStartingServer(e);
            ManagerServiceBase.sendError(msg.getSession(), msg.getId(), restartWebServiceError, e);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(HttpsRestartEvent event) {
        // Does nothing when HTTPS is disabled; otherwise only the HTTPS connector is rebuilt,
        // which rewrites the keystore file from the current key material.
        if (!configuration.getHttpsEnabled()) {
            return;
        }
        try {
            server.stop();
            httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
            server.start();
        } catch (Exception e) {
            logErrorStartingServer(e);
        }
    }

    public boolean handle(UrlRequestEvent event, EventContext context) throws Request.RequestException {
        String address = event.getAddress();
        Integer port = event.getPort();
        String username = context.getName();
        String scheme = event.getEndpoint().getScheme();
        boolean https = HTTPS_URL_SCHEME.equalsIgnoreCase(scheme);
        // When the event has no usable address, both address and port come from the configuration
        // for the chosen scheme, even if the event carried a port.
        if (!StringTools.isValidString(address)) {
            if (https) {
                address = configuration.getHttpsAddress();
                port = configuration.getHttpsPort();
            } else {
                address = configuration.getHttpAddress();
                port = configuration.getHttpPort();
            }
        }
        // An address without a port gets the configured port for the scheme.
        if (port == null) {
            port = https ? configuration.getHttpsPort() : configuration.getHttpPort();
        }
        try {
            // Path is the application URL path plus the suffix; the query is the prefix, the
            // URL-encoded user name, the separator and the URL-encoded endpoint id. normalize then
            // collapses dot segments in the path.
            event.setUri(new URI(
                    scheme, null, address, port, applicationConfiguration.getUrlPath() + URL_PATH_SUFFIX, QUERY_PREFIX + URLEncoder.encode(username, ENCODING) + QUERY_PARAM_SEPARATOR + URLEncoder.encode(event.getEndpoint().getId(), ENCODING), null
            ).normalize());
            return true;
        } catch (Exception e) {
            // Bad URI parts and encoding failures are both wrapped in a RequestException for this
            // event.
            throw new Request.RequestException(event, URI_ERROR_MESSAGE, e);
        }
    }

    @Override
    public String toString() {
        return configurationFileLabel + configurationFile +
                applicationConfigurationLabel + applicationConfiguration +
                keystoreFileLabel + keystoreFile +
                configurationLabel + configuration +
                serverLabel + server +
                httpConnectorLabel + httpConnector +
                httpsConnectorLabel + httpsConnector +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // A missing or unreadable file yields a default WebConfiguration, so later handlers always
        // find a non-null configuration after start.
        configuration = restoreConfiguration();
        server = new Server();
        // Handlers are bound before the web app context is built and the server is started.
        attach();
        WebAppContext webAppContext = createWebAppContext();
        server.setHandler(webAppContext);
        // Jetty stops this server from a JVM shutdown hook.
        server.setStopAtShutdown(true);
        // Keeps the Jetty version out of response headers.
        server.setSendServerVersion(false);

        try {
            // On first start the old connectors are null, so replaceConnector only adds the new
            // ones.
            httpConnector = replaceConnector(httpConnector, createHttpConnector(configuration));
            httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
            server.start();
            logServiceStarted();
        } catch (Exception e) {
            // Connector and start failures are logged and not rethrown, so actualStart returns
            // normally even when the server is not running.
            logErrorStartingService(e);
        }
    }

    @Override
    protected void actualStop() {
        // Unbinds before stopping, so no new events reach a stopping server.
        detach();
        stopServer();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    private WebConfiguration restoreConfiguration() {
        try {
            // Any read failure, not only a missing file, falls back to defaults.
            return configurationFile.read();
        } catch (Exception ignore) {
            return new WebConfiguration();
        }
    }

    private WebAppContext createWebAppContext() {
        // The module path is the web application source and the URL path is its context path.
        WebAppContext webAppContext = new WebAppContext(applicationConfiguration.getModulePath(), applicationConfiguration.getUrlPath());
        webAppContext.setTempDirectory(new File(applicationConfiguration.getTempPath()));
        // Gives the web application access to this service's event context through a context
        // attribute.
        webAppContext.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(context));
        return webAppContext;
    }

    private void attach() {
        context.bind(BindEvent.class, this);
        context.bind(AttachEvent.class, this);
        context.bind(DetachEvent.class, this);
        context.bind(ConfigurationLoader.class, this);
        context.bind(HttpsRestartEvent.class, this);
    }

    private void detach() {
        context.unbind(BindEvent.class, this);
        context.unbind(AttachEvent.class, this);
        context.unbind(DetachEvent.class, this);
        context.unbind(ConfigurationLoader.class, this);
        context.unbind(HttpsRestartEvent.class, this);
    }

    private void stopServer() {
        try {
            server.stop();
        } catch (Exception e) {
            logErrorStoppingServer(e);
        }
    }

    /**
     * Returns null when HTTP is disabled; replaceConnector then removes the old connector without
     * adding one.
     */
    private Connector createHttpConnector(WebConfiguration configuration) throws Exception {
        if (!configuration.getHttpEnabled()) {
            return null;
        }
        SocketConnector httpConnector = new SocketConnector();
        httpConnector.setHost(configuration.getHttpAddress());
        httpConnector.setPort(configuration.getHttpPort());
        setupServerName(httpConnector, configuration);
        return httpConnector;
    }

    private Connector createHttpsConnector(WebConfiguration configuration) throws Exception {
        if (!configuration.getHttpsEnabled()) {
            return null;
        }

        SslSocketConnector httpsConnector = new SslSocketConnector();
        httpsConnector.setHost(configuration.getHttpsAddress());
        httpsConnector.setPort(configuration.getHttpsPort());
        setupServerName(httpsConnector, configuration);

        // The keystore file is rewritten on every HTTPS connector build, before the connector is
        // pointed at it.
        setupKeystore(configuration.getKeyAlias());

        httpsConnector.setKeystore(keystoreFile.getAbsolutePath());
        httpsConnector.setPassword(KEYSTORE_PASSWORD);
        httpsConnector.setKeyPassword(KEYSTORE_PASSWORD);
        // The same file serves as key store and trust store, so the CA certificates written by
        // setupKeystore decide which client certificates are accepted.
        httpsConnector.setTruststore(keystoreFile.getAbsolutePath());
        httpsConnector.setTrustPassword(KEYSTORE_PASSWORD);
        httpsConnector.setNeedClientAuth(configuration.isClientCertificateRequired());

        // With no exclusion list, the connector keeps Jetty's default cipher set.
        if (configuration.getExcludedCiphers() != null) {
            httpsConnector.setExcludeCipherSuites(configuration.getExcludedCiphers());
        }

        return httpsConnector;
    }

    /**
     * Returns the new connector so the caller can store it; either argument may be null.
     */
    private Connector replaceConnector(Connector oldConnector, Connector newConnector) {
        if (oldConnector != null) {
            server.removeConnector(oldConnector);
        }
        if (newConnector != null) {
            server.addConnector(newConnector);
        }
        return newConnector;
    }

    private void setupKeystore(String alias) throws Exception {
        char[] password = KEYSTORE_PASSWORD.toCharArray();
        // Builds the store in memory first; nothing reaches disk until the final write.
        KeyStore keyStore = KeyStoreTools.create(KEY_STORE_TYPE, "", null);

        KeyMaterialLoader keyLoader = new KeyMaterialLoader(context, alias).load();
        // The key entry uses the configured alias, with the private key and chain from
        // KeyMaterialLoader.
        keyStore.setKeyEntry(alias, keyLoader.getPrivateKey(), password, keyLoader.getCertificateChain());

        // CA certificates are added as trusted entries only when the loader returns a map.
        CertificateMap caCertificates = new KeyStoreLoader(context).load().getCertificates();
        if (caCertificates != null) {
            addCertificates(caCertificates, keyStore, alias);
        }

        JCE.keyStoreFile(new FileSource(keystoreFile), KEYSTORE_PASSWORD).write(keyStore);
    }

    /**
     * With a valid server name, forwarded-header handling is turned on and the host header is
     * forced to that name; with none, the connector is left as built.
     */
    private void setupServerName(SocketConnector httpConnector, WebConfiguration configuration) {
        String serverName = configuration.getServerName();
        if (StringTools.isValidString(serverName)) {
            httpConnector.setForwarded(true);
            httpConnector.setForwardedForHeader("");
            httpConnector.setForwardedHostHeader("");
            httpConnector.setForwardedServerHeader("");
            httpConnector.setHostHeader(serverName);
        }
    }

    private void addCertificates(CertificateMap certificateMap, KeyStore keyStore, String alias) throws KeyStoreException {
        String[] aliases = certificateMap.getAliases();
        for (String currentAlias : aliases) {
            Certificate certificate = certificateMap.get(currentAlias).getCertificate();
            // A CA alias equal to the key alias gets a new name, since
            // KeyStore.setCertificateEntry throws KeyStoreException for an alias that holds a key
            // entry.
            String realAlias = currentAlias.equals(alias) ? getUniqueCertificateAlias(alias, aliases) : currentAlias;
            keyStore.setCertificateEntry(realAlias, certificate);
        }
    }

    /**
     * Appends a counter from 0 until the name is not among the CA aliases; for alias web with
     * aliases web and web0 it returns web1.
     */
    private String getUniqueCertificateAlias(String alias, String[] aliases) {
        String certificateAlias;
        int i = 0;
        do {
            certificateAlias = alias + (i++);
        } while (ArrayUtils.contains(aliases, certificateAlias));
        return certificateAlias;
    }

    private void logServiceCreated() {
        // Every log method checks isLoggable first, so messages and toString are built only when
        // the level is on.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, showingWebService);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            // Logs the full field state at CONFIG level.
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logErrorGettingWebConfiguration(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, showingGettingWebConfiguration, e);
        }
    }

    private void logErrorStartingServer(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, showingStartingServer, e);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, showingServiceStarted);
        }
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logErrorStartingService(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, showingStartingService, e);
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, showingServiceStopped);
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, showingServiceDisposing);
        }
    }

    private void logErrorStoppingServer(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, showingServerStoppingError, e);
        }
    }

    /**
     * Returns a fresh char array for xorDecode to change in place.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // single-character strings are masked once more before decoding
            chars[0] ^= (char) 0x7d;
        }
        return chars;
    }

    // reverses the per-position xor mask applied to the string constants
    private static String xorDecode(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            // The mask repeats every five positions: index 0 and 5 use 45, index 3 uses 10, and
            // index 9 (9 % 5 = 4) uses 125.
            chars[i] ^= (char) (
                    (i % 5 == 0) ? 45 :
                            (i % 5 == 1) ? 23 :
                                    (i % 5 == 2) ? 54 :
                                            (i % 5 == 3) ? 10 : 125
            );
        }
        // Interning makes each decoded constant share one String instance with any equal interned
        // string.
        return new String(chars).intern();
    }

}
