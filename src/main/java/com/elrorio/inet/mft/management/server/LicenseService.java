/*
 * Enforces the loaded license on the server's event context. actualStart reads and validates the
 * license file, falling back to the default license on any failure. It then picks a ServiceCatalog
 * by license owner (or the fallback), restores the last saved timestamp and binds all handlers.
 * The handlers deny or throw on excluded features, descriptor classes outside the catalog, domain,
 * connection and secure-user limits, and hidden UI features. Shared state (license,
 * licenseHandler, lastTimestamp, connectedUsers) is set at start and read by the handlers.
 * connectedUsers changes through user events bound on each attached domain.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.AttributeMap;
import com.elrorio.WrappedException;
import com.elrorio.VerificationException2;
import com.elrorio.inet.ContextRequestHandler;
import com.elrorio.inet.LicenseLimitException;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.https.SslProxyConnection;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.http.HttpClient;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.mft.SearchPermissionRequest;
import com.elrorio.inet.mft.SessionRequestHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeEventHandler;
import com.elrorio.inet.mft.common.DomainLister;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.LicenseInfo;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.GetAppletLicenseKeyRequest;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Grants access to server according to the loaded license.
 *
 */
public class LicenseService extends AbstractService<EventContext> implements CurrentTimeEventHandler, LicensedRequestHandler, MessageHandler, GetLicenseMsg.Handler, Flags2, AccessEventHandler, FeatureRequestHandler, HttpsRestartListener, ContextRequestHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler, AttachEventHandler, UiSelectionRequest.Handler, EmailFileAllowedRequest.Handler, SessionRequestHandler, LicenseProvider, GetAppletLicenseKeyRequest.Handler, ConnectionLimitHandler, DomainLimitRequest.Handler, ServicePermissionCheck.Handler {

    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")) };

    /**
     * Registered on every session announced by a BindEvent, so license messages can be assembled
     * on that session.
     */
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {new GetLicenseMsg.Assembler(), new LicenseMsg.Assembler()};
    /**
     * 60 × 60 × 1000 = 3,600,000 milliseconds.
     */
    private static final long HOUR_MILLIS = 60 * 60 * 1000;
    /** The setting that points the online licence check at another licence server (tests). */
    public static final String SERVER_PROPERTY = "mft.license.server";

    private final String serverName;
    private final LicenseInfo defaultLicense;
    private final DataFile<AttributeMap> licenseFile;
    /**
     * Catalogs keyed by license owner. The owner of the loaded license selects which one governs
     * the handlers.
     */
    private final Map<String, ServiceCatalog> licensesByName;
    private final ServiceCatalog fallbackLicenseHandler;
    private final String baseUrl;
    private final String licenseKey;
    private final String expectedResponse;
    private final DataFile<Long> timestampFile;
    private final Logger logger;

    /**
     * Both are null until actualStart runs, so the handlers assume the service has started.
     */
    private LicenseInfo license;
    private ServiceCatalog licenseHandler;
    /**
     * The highest wall-clock time seen, persisted to timestampFile and passed to every limit check
     * along with the expiry date.
     */
    private long lastTimestamp;
    /**
     * Incremented and decremented by user connect and disconnect events from all attached domains.
     * It has no lower bound.
     */
    private long connectedUsers;

    //
    // Constructors
    ///////////////

    @SuppressWarnings({"JavaDoc"})
    public LicenseService(DataFile<AttributeMap> licenseFile, LicenseInfo defaultLicense,
                          String serverName, String baseUrl, String expectedResponse, Map<String, ServiceCatalog> licensesByName,
                          ServiceCatalog fallbackLicenseHandler, String licenseKey, DataFile<Long> timestampFile) {
        super();

        Assert.notNull(serverName);
        this.serverName = serverName;

        Assert.notNull(baseUrl);
        // The system property, when set, replaces baseUrl, but baseUrl must still be non-null.
        this.baseUrl = System.getProperty(SERVER_PROPERTY, baseUrl);

        Assert.notNull(licenseFile);
        this.licenseFile = licenseFile;

        Assert.notNull(licensesByName);
        this.licensesByName = licensesByName;

        Assert.notNull(defaultLicense);
        this.defaultLicense = defaultLicense;

        Assert.notNull(fallbackLicenseHandler);
        this.fallbackLicenseHandler = fallbackLicenseHandler;

        // Unlike the other arguments, licenseKey is not checked and may be null.
        this.licenseKey = licenseKey;

        Assert.notNull(expectedResponse);
        this.expectedResponse = expectedResponse;

        Assert.notNull(timestampFile);
        this.timestampFile = timestampFile;
        logger = Logger.getLogger(strings[0]);

        logCreated();
    }

    //
    // CurrentTimeEvent handling
    ////////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public synchronized void handle(CurrentTimeEvent event) {
        // A license without an expiry date does no time tracking at all.
        if (license.getExpiryDate() == null) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        // A clock that goes backwards is ignored, so lastTimestamp never decreases.
        if (timestamp < lastTimestamp) {
            return;
        }
        lastTimestamp = timestamp;
        // Persisted only when the time falls exactly on an hour boundary: 7,200,000 writes,
        // 7,200,001 does not.
        if (lastTimestamp % HOUR_MILLIS == 0) {
            writeTimestamp();
        }
    }

    //
    // LicensedRequest handling
    ///////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public void checkAccess(LicensedRequest request, EventContext context) throws Request.RequestException {
        // Throws rather than marking the request denied, so the caller's dispatch is interrupted.
        if (licenseHandler.isExcluded(request.getFeature())) {
            throw new Request.RequestException(request, strings[6]);
        }
    }

    //
    // BindEvent handling
    /////////////////////

    @SuppressWarnings({"JavaDoc"})
    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(GetLicenseMsg.class, this);
        ManagerServiceBase.registerAssemblers(session, assemblers);
    }

    //
    // GetLicenseMsg.Handler implementation
    ///////////////////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public void handle(GetLicenseMsg msg) {
        // The reply reuses the request id and reports the catalog's descriptor classes, its flags
        // and the local interfaces, which are empty if they cannot be read.
        new LicenseMsg(msg.getSession(), msg.getId(), license, licenseHandler.getDescriptorClasses(), licenseHandler.isConfigurable(),
                licenseHandler.isAutoStart(), getNetworkInterfaces()).send();
        msg.setHandled();
    }

    //
    // DomainLimitRequest handling
    //////////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public synchronized void checkFileSize(DomainLimitRequest request) {
        // The count is the number of domains the DomainLister dispatch returns.
        int filesInUse = new DomainLister(context).dispatch().getDomains().length;
        Date date = license.getExpiryDate();
        // The primary limit decides from the count, the expiry date and lastTimestamp, and the
        // denial message reports the owner and the limit's maximum for the same inputs.
        if (licenseHandler.getPrimaryLimit().isExceeded(filesInUse, date, lastTimestamp)) {
            request.setDenied(new PermissionException(
                    String.format(strings[38], license.getOwner(), licenseHandler.getPrimaryLimit().getMax(date, lastTimestamp))));

        }
    }

    //
    // ConnectionLimitRequest handling
    //////////////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public synchronized void checkConnectionLimit(ConnectionLimitRequest request) {
        // The value the request reports via getLimit is what gets checked against the secondary
        // limit.
        int connections = request.getLimit();
        Date date = license.getExpiryDate();
        if (licenseHandler.getSecondaryLimit().isExceeded(connections, date, lastTimestamp)) {
            request.setDenied(new PermissionException(
                    String.format(strings[39], license.getOwner(), licenseHandler.getSecondaryLimit().getMax(date, lastTimestamp))));
        }
    }

    //
    // NamedRequest handling
    ////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public void handle(NamedRequest request, EventContext context) throws Request.RequestException {
        // Only secure requests are counted against the tertiary limit, using the current
        // connectedUsers.
        if (request.isSecure()) {
            if (licenseHandler.getTertiaryLimit().isExceeded(connectedUsers, license.getExpiryDate(), lastTimestamp)) {
                throw new LicenseLimitException(request, strings[35]);
            }
        }
    }

    //
    // AccessEvent handling
    ///////////////////////

    @SuppressWarnings({"JavaDoc"})
    public void handle(AccessEvent event) {
        Class[] allowedActions = licenseHandler.getDescriptorClasses();
        // Membership is by exact class, so a descriptor subclass is denied even when its
        // superclass is allowed.
        if (!Arrays.asList(allowedActions).contains(event.getDescriptor().getClass())) {
            event.setDenied(new PermissionException(
                    String.format(strings[40], event.getDescriptor())));
        }
    }

    //
    // ServicePermissionCheck handling
    //////////////////////////////////

    public void handle(ServicePermissionCheck check) {
        // Applies the same exact-class membership rule as the AccessEvent handler.
        if (!Arrays.asList(licenseHandler.getDescriptorClasses()).contains(check.getDescriptor().getClass())) {
            check.setDenied(new PermissionException(String.format(strings[40], check.getDescriptor())));
        }
    }

    //
    // FeatureRequest handling
    //////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public void checkFeatureAllowed(FeatureRequest request) {
        // Denies configuration features whenever the selected catalog is not configurable.
        if (!licenseHandler.isConfigurable()) {
            request.setDenied(new PermissionException(strings[2]));
        }
    }

    //
    // AttachEvent handling
    ///////////////////////

    @SuppressWarnings({"JavaDoc"})
    public synchronized void handle(AttachEvent event) {
        com.elrorio.inet.mft.common.Domain domain = event.getDomain();
        // Each attached domain routes its named requests and user events here, so the user count
        // spans all attached domains.
        domain.attach(this, NamedRequest.class);
        domain.bind(UserConnectEvent.class, this);
        domain.bind(UserDisconnectEvent.class, this);
    }

    //
    // UserConnectEvent.Handler implementation
    //////////////////////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public synchronized void handle(UserConnectEvent event) {
        connectedUsers++;
    }

    //
    // UserDisconnectEvent.Handler implementation
    /////////////////////////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public synchronized void handle(UserDisconnectEvent event) {
        connectedUsers--;
    }

    //
    // UiSelectionRequest.Handler implementation
    ////////////////////////////////////////////

    public void handle(UiSelectionRequest request) {
        // Visibility gates the UI selection, e-mailing of files and sessions below.
        if (!licenseHandler.isVisible()) {
            request.setDenied(new PermissionException(strings[21]));
        }
    }

    //
    // EmailFileAllowedRequest.Handler implementation
    /////////////////////////////////////////////////

    public void handle(EmailFileAllowedRequest request) {
        if (!licenseHandler.isVisible()) {
            request.setDenied(new PermissionException(strings[6]));
        }
    }

    //
    // SessionRequest handling
    //////////////////////////

    public boolean checkSessionAllowed(SearchPermissionRequest request, EventContext context) throws Request.RequestException {
        if (!licenseHandler.isVisible()) {
            throw new Request.RequestException(request, strings[16]);
        }
        return true;
    }

    //
    // LicenseInfoReader handling
    /////////////////////////////

    @SuppressWarnings({"JavaDoc"})
    public void provideLicense(LicenseInfoReader handler) {
        // Hands out the live license object, which is null before start.
        handler.setLicense(license);
    }

    //
    // GetAppletLicenseKeyRequest.Handler implementation
    ////////////////////////////////////////////////////

    public void handle(GetAppletLicenseKeyRequest request) {
        // The key is given only for a license without an expiry date whose catalog is not
        // deprecated. Otherwise the request is left untouched.
        if (license.getExpiryDate() == null && !licenseHandler.isDeprecated()) {
            request.setLicenseKey(licenseKey);
        }
    }

    //
    // Public methods
    /////////////////

    @SuppressWarnings({"JavaDoc"})
    public void verifyLicenseOnline() throws Exception {
        try {
            // The version and owner pass through normalizeAddress. The notes are used when
            // present, or a fixed string otherwise.
            String url = baseUrl + strings[14] + normalizeAddress(license.getVersion()) + strings[12]
                    + (license.getNotes() != null ? license.getNotes() : strings[15]) + strings[11]
                    + normalizeAddress(license.getOwner());
            SslProxyConnection connection = new SslProxyConnection();
            // 10000 ms timeout for the remote check.
            connection.setTimeout(10000);

            HttpClient client = new HttpClient(connection);
            String response = client.get(url).getText().trim();
            // a response equal to the expected one rejects the license
            if (expectedResponse.equalsIgnoreCase(response)) {
                // This plain Exception is not caught by the handlers below, so it reaches the
                // caller. Header, HTTP and runtime failures are only logged at INFO.
                throw new Exception(strings[13]);
            }
        } catch (HeaderException e) {
            logInfoError(e);
        } catch (HttpException e) {
            logInfoError(e);
        } catch (RuntimeException e) {
            logInfoError(e);
        }
    }

    @Override
    public String toString() {
        return strings[25] + serverName + '\'' + strings[31] + baseUrl + '\'' + strings[33] + licenseFile + strings[24]
                + licensesByName + strings[28] + defaultLicense + strings[27] + fallbackLicenseHandler + strings[29]
                + licenseKey + '\'' + strings[32] + expectedResponse + '\'' + strings[26] + license + strings[23]
                + licenseHandler + strings[30] + connectedUsers + '}';
    }

    //
    // AbstractService implementation
    /////////////////////////////////

    @Override
    protected void actualStart() throws Exception {
        // The license must be loaded before findLicenseHandler, which reads its owner. Events are
        // bound last, so no handler runs before the state is set.
        license = loadLicense();
        licenseHandler = findLicenseHandler();
        lastTimestamp = readLastTimestamp();

        logStarted();
        bindEvents();
    }

    @Override
    protected void actualStop() {
        // Unbinding first stops new events before the stop is logged.
        unbindEvents();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    //
    // Private methods
    //////////////////

    private void bindEvents() {
        // attach and detach register the handlers that can reject a request by throwing, while
        // bind registers the other event handlers.
        context.attach(this, LicensedRequest.class);
        context.attach(this, SearchPermissionRequest.class);

        context.bind(CurrentTimeEvent.class, this);
        context.bind(DomainLimitRequest.class, this);
        context.bind(ConnectionLimitRequest.class, this);
        context.bind(ServicePermissionCheck.class, this);
        context.bind(BindEvent.class, this);
        context.bind(AttachEvent.class, this);
        context.bind(AccessEvent.class, this);
        context.bind(FeatureRequest.class, this);
        context.bind(LicenseInfoReader.class, this);
        context.bind(EmailFileAllowedRequest.class, this);
        context.bind(GetAppletLicenseKeyRequest.class, this);
        context.bind(UiSelectionRequest.class, this);
    }

    /**
     * Mirrors bindEvents entry for entry, so any type added there must also be removed here.
     */
    private void unbindEvents() {
        context.detach(this, LicensedRequest.class);
        context.detach(this, SearchPermissionRequest.class);

        context.unbind(CurrentTimeEvent.class, this);
        context.unbind(DomainLimitRequest.class, this);
        context.unbind(ConnectionLimitRequest.class, this);
        context.unbind(ServicePermissionCheck.class, this);
        context.unbind(BindEvent.class, this);
        context.unbind(AttachEvent.class, this);
        context.unbind(AccessEvent.class, this);
        context.unbind(FeatureRequest.class, this);
        context.unbind(LicenseInfoReader.class, this);
        context.unbind(EmailFileAllowedRequest.class, this);
        context.unbind(GetAppletLicenseKeyRequest.class, this);
        context.unbind(UiSelectionRequest.class, this);
    }

    private long readLastTimestamp() {
        try {
            // A missing or unreadable file falls back to the current time.
            return timestampFile.read();
        } catch (Exception e) {
            logFineError(e);
            return System.currentTimeMillis();
        }
    }

    private void writeTimestamp() {
        try {
            timestampFile.write(lastTimestamp);
        } catch (Exception e) {
            // A failed write is logged at FINE and ignored. The next hour boundary retries it.
            logFineWarning(e);
        }
    }

    private NetworkInterfaceInfo[] getNetworkInterfaces() {
        try {
            return NetworkInterfaceInfo.getSystemInterfaces();
        } catch (Exception e) {
            logWarningError(e);
            return new NetworkInterfaceInfo[0];
        }
    }

    private LicenseInfo loadLicense() {
        try {
            LicenseInfo licenseInfo = new LicenseInfo(licenseFile.read());
            validateLicense(licenseInfo);
            return licenseInfo;
        } catch (WrappedException e) {
            logUnavailable();
            return defaultLicense;
        } catch (VerificationException2 e) {
            logUnavailable();
            return defaultLicense;
        } catch (IOException e) {
            logIoFailure();
            return defaultLicense;
        } catch (Exception e) {
            logLoadFailure();
            return defaultLicense;
        }
    }

    private void validateLicense(LicenseInfo licenseInfo) throws Exception {
        validateServerName(licenseInfo);
        validateNetworkAddress(licenseInfo);
    }

    private void validateServerName(LicenseInfo licenseInfo) throws Exception {
        // The server name must match exactly, case included.
        if (!serverName.equals(licenseInfo.getName())) {
            throw new Exception(strings[36]);
        }
    }

    // A license bound to a host is valid only if one of the local addresses resolves from it.
    private void validateNetworkAddress(LicenseInfo licenseInfo) throws Exception {
        String notes = licenseInfo.getNotes();
        // A license without notes is not bound to any host.
        if (notes == null) {
            return;
        }
        // The notes are resolved to all their addresses. An unresolvable name raises
        // UnknownHostException, an IOException, so loadLicense logs an I/O failure and uses the
        // default license.
        List<InetAddress> authorizedAddresses = Arrays.asList(InetAddress.getAllByName(notes));
        Enumeration<NetworkInterface> interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        while (interfaceEnumeration.hasMoreElements()) {
            NetworkInterface networkInterface = interfaceEnumeration.nextElement();
            for (Enumeration<InetAddress> addressEnumeration = networkInterface.getInetAddresses(); addressEnumeration.hasMoreElements(); ) {
                InetAddress inetAddress = addressEnumeration.nextElement();
                // The first local address found among the resolved addresses accepts the license.
                // If no interface matches, the exception below is thrown.
                if (authorizedAddresses.contains(inetAddress)) {
                    return;
                }
            }
        }
        throw new Exception(strings[1]);
    }

    private String normalizeAddress(String url) {
        // replaceAll treats the first string as a regular expression.
        return url.replaceAll(strings[4], strings[5]);
    }

    private ServiceCatalog findLicenseHandler() throws Exception {
        // A missing owner or a null map entry both lead to the fallback catalog, logged at INFO.
        ServiceCatalog licenseHandler = licensesByName.get(license.getOwner());
        if (licenseHandler != null) {
            return licenseHandler;
        }
        logLicenseInfo();
        return fallbackLicenseHandler;
    }

    private void logCreated() {
        // Each log helper checks the level first, so no work is done when that level is off.
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[10]);
    }

    private void logStarted() {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[18]);
    }

    private void logStopped() {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[20]);
    }

    private void logDisposed() {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[19]);
    }

    private void logInfoError(Exception e) {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[37], e);
    }

    private void logLicenseInfo() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        // The owner is concatenated only when INFO is enabled.
        logger.log(Level.INFO, strings[9] + license.getOwner());
    }

    private void logFineError(Exception e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[34], e);
    }

    private void logFineWarning(Exception e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[8], e);
    }

    private void logWarningError(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, strings[22], e);
    }

    private void logUnavailable() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[7]);
    }

    private void logIoFailure() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[3]);
    }

    private void logLoadFailure() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[17]);
    }

    /**
     * Flips a one-character input's only character with a fixed constant and leaves longer inputs
     * unchanged.
     */
    private static char[] xorChars(String variable) {
        char[] chars = variable.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\022';
        }
        return chars;
    }

    private static String decodeString(char[] message) {
        // The key is cycled by index modulo its five elements, and the result is interned.
        final char[] CST_KEY = new char[] { 0x00003D, 0x00003D, 0x000049, 0x000074, 0x000012 };
        final char[] CST_MESSAGE = new char[message.length];
        for (int i = 0, CST_LENGTH = CST_MESSAGE.length; i < CST_LENGTH; i++) {
            CST_MESSAGE[i] = (char) (message[i] ^ CST_KEY[i % CST_KEY.length]);
        }
        return new String(CST_MESSAGE).intern();
    }
}
