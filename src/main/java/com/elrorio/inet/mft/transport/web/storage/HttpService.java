/*
 * Handles browser (non-applet) web traffic for one domain: form login, email-file download, email
 * generation, and commands for sessions that are already logged in. It also serves per-language
 * resources and icons, says whether the HTML UI may be used over a given scheme, and persists
 * email-file descriptors. Configuration arrives once through Importer, and Exporter hands the two
 * scheme flags back. The handlers are registered in bindEvents, some on the domain and some on its
 * enclosed context. A successful login marks the HTTP session, and only requests carrying that
 * mark reach the reflective command dispatch in proccessSessionRequest.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.util.serialization.DataFile;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.LoginRejectedException;
import com.elrorio.inet.LoginFailedException;
import com.elrorio.inet.TransferLimitsRequest;
import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainEventListener;
import com.elrorio.inet.mft.common.ConnectionEventListener;
import com.elrorio.inet.mft.common.SessionEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.EmailFileRequest;
import com.elrorio.inet.mft.EmailFileRequestHandler;
import com.elrorio.inet.mft.EmailFileListRequest;
import com.elrorio.inet.mft.EmailFileListRequestHandler;
import com.elrorio.inet.mft.SearchPermissionRequest;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainResourcesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileRepository;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.Session;
import com.elrorio.inet.ContextStopEvent;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.LoginEvent;
import com.elrorio.inet.StartEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Acts as an event context in its own right by forwarding every EventContext call to impl, while
 * also handling the domain, web and email requests it binds for itself.
 */
public class HttpService extends AbstractService2
        implements EventContext, ConnectionEventListener, SessionEventListener, DomainEventListener,
            WebRequest.Handler,
            GetAllowedWebUiRequest.Handler,
            GetDomainResourcesRequest.Handler,
            GetDomainImageRequest.Handler,
            EmailFileRequestHandler, EmailFileListRequestHandler {

    /**
     * Each handler that uses this copies it into a local at entry, so one call sees a single value
     * even if the field changes meanwhile.
     */
    public static boolean tracing = false;

    /**
     * GET_METHOD and POST_METHOD are matched case-insensitively against the servlet request
     * method. The two scheme constants are matched the same way against the request scheme. The
     * three command constants are matched exactly against the command name.
     */
    private static final String GET_METHOD = xorToString(toMaskedChars(""));
    private static final String POST_METHOD = xorToString(toMaskedChars(""));
    private static final String HTTP_SCHEME = xorToString(toMaskedChars(""));
    private static final String HTTPS_SCHEME = xorToString(toMaskedChars(""));
    private static final String LOGIN_CMD = xorToString(toMaskedChars(""));
    private static final String DOWNLOAD_CMD = xorToString(toMaskedChars(""));
    private static final String GENERATE_EMAIL_CMD = xorToString(toMaskedChars(""));

    /**
     * Built once at class load and read only by index. It supplies log texts, error keys, message
     * ids, session attribute names and view names, so changing the order of entries changes what
     * every indexed use refers to.
     */
    private static final String[] stringTable = new String[] {
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars("")),
            xorToString(toMaskedChars(""))
    };

    /**
     * Used as the redirect target whenever a continue path is blank or cannot be turned into a
     * URI, and also as the name given to impl.
     */
    private static final String DEFAULT_URL = "";

    /**
     * Instance field initializers run after super(domain) returns, so the inherited domain field
     * is already set when this context is built.
     */
    private final EventContext impl = new CommonEventContext(DEFAULT_URL, domain);

    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final String redirectionUrl;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean showButtonsShortcuts;
    private final boolean showTransferType;
    private final boolean showSearch;
    private final boolean documentViewerEnabled;
    private final boolean useFlashUploadComponent;
    private final long connectionTimeout;
    private final Map<String,TaggedProperties> languages;
    private final Map<String,byte[]> icons;
    /**
     * May be null; setupHttpSession then adds no auto-logout token.
     */
    private final AutoLogoutTimeout autoLogoutTimeout;
    private final List<Form> uploadForms;
    /**
     * Shared by the request and list handlers; handle(EmailFileListRequest) locks on this object
     * so a batch of adds and its store are not interleaved with another batch.
     */
    private final EmailFileRepository emailFileRepository;

    public HttpService(Domain domain, Importer importer) throws IOException {
        super(domain);
        boolean tracingEnabled = tracing;
        httpAllowed = importer.getHttpAllowed();
        httpsAllowed = importer.getHttpsAllowed();
        redirectionUrl = importer.getRedirectionUrl();
        showLoginInfo = importer.getShowLoginInfo();
        showAccountLink = importer.getShowAccountLink();
        showButtonsShortcuts = importer.getShowButtonsShortcuts();
        showTransferType = importer.getShowTransferType();
        showSearch = importer.getShowSearch();
        documentViewerEnabled = importer.getDocumentViewerEnabled();
        useFlashUploadComponent = importer.getUseFlashUploadComponent();
        connectionTimeout = importer.getConnectionTimeout();
        languages = importer.getLanguages();
        icons = importer.getIcons();
        autoLogoutTimeout = importer.getAutoLogoutTimeout();
        uploadForms = importer.getUploadForms();
        // The repository is backed by the importer's data file; any IOException thrown while
        // building the service propagates out of the constructor.
        emailFileRepository = new EmailFileRepository(importer.getEmailTransferDataFile());
        logger.log(Level.INFO, stringTable[36] + this.domain);
        // Registration comes after every configuration field is assigned, because handlers may be
        // called as soon as they are bound and they read those fields.
        bindEvents();
        if (tracingEnabled) {
            AbstractEvent.counter++;
        }
    }

    /**
     * Only the HTTP and HTTPS flags are exported; the other imported settings have no counterpart
     * in Exporter.
     */
    public void export(Exporter exporter) {
        exporter.setHttpAllowed(httpAllowed);
        exporter.setHttpsAllowed(httpsAllowed);
    }

    /**
     * This and the following EventContext methods up to clearAttributes forward straight to impl,
     * so handlers and attributes live in impl and not in this class.
     */
    public String getName() {
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    public void setEnclosedContext(EventContext enclosedContext) {
        impl.setEnclosedContext(enclosedContext);
    }

    public void bind(Class type, EventHandler eventHandler) {
        impl.bind(type, eventHandler);
    }

    public void unbind(Class type, EventHandler eventHandler) {
        impl.unbind(type, eventHandler);
    }

    public <H extends Event.EventHandler> void attach(H h, Class<? extends Event<H>> type) {
        impl.attach(h, type);
    }

    public <H extends Event.EventHandler> void detach(H h, Class<? extends Event<H>> type) {
        impl.detach(h, type);
    }

    public <H extends Request.RequestHandler> void attach(H h, Class<? extends Request<H>> type) {
        impl.attach(h, type);
    }

    public <H extends Request.RequestHandler> void detach(H h, Class<? extends Request<H>> type) {
        impl.detach(h, type);
    }

    public void clearHandlers() {
        impl.clearHandlers();
    }

    public <H> Collection<H> getHandlers(Class type) {
        return impl.getHandlers(type);
    }

    public <H extends Event.EventHandler, E extends Event<H>> E post(E event) {
        return impl.post(event);
    }

    public <H extends Request.RequestHandler, R extends Request<H>>
            R post(R request) throws Request.RequestException {
        return impl.post(request);
    }

    public Iterator<Object> attributes() {
        return impl.attributes();
    }

    public Object getAttribute(Object name) {
        return impl.getAttribute(name);
    }

    /**
     * Returns this service rather than impl, so chained calls keep going through the wrapper.
     */
    public EventContext setAttribute(Object name, Object attribute) {
        impl.setAttribute(name, attribute);
        return this;
    }

    public Object removeAttribute(Object name) {
        return impl.removeAttribute(name);
    }

    public void clearAttributes() {
        impl.clearAttributes();
    }

    public void handle(DomainStartedEvent event) {
        // The service is identified by toString(), which is the stringTable[17] entry, so start
        // and stop events carry the same name.
        new ServiceStartEvent(domain, toString(), null, 0, true).fire();
    }

    public void handle(DomainStoppedEvent event) {
        // The context stop event is fired before the service stop event, so listeners on this
        // context hear about the shutdown first.
        new ContextStopEvent(this).fire();
        new ServiceStopEvent(domain, toString(), null, 0).fire();
    }

    public void handle(DomainDestroyedEvent event) {
        // Destroy events are bound on the enclosed context and may concern other domains; only the
        // event for this exact Domain instance tears the service down.
        if (domain == event.getDomain()) {
            destroy();
        }
    }

    public void handle(WebRequest request) {
        boolean tracingEnabled = tracing;
        // Web requests are bound on the enclosed context, so requests for other domains and
        // applet-UI requests also arrive here and are dropped without being marked handled.
        if ((request.isAppletUi()) || (!domain.getName().equals(request.getDomain()))) {
            return;
        }
        String command = request.getRequestContext().getCommandName();
        // With tracing off, the first command that matches ends the call. A command that matches
        // none of the three constants falls through to the session check below.
        if (LOGIN_CMD.equals(command)) {
            processLoginRequest(request);
            if (!tracingEnabled) {
                return;
            }
        }
        if (DOWNLOAD_CMD.equals(command)) {
            proccessDownloadRequest(request);
            if (!tracingEnabled) {
                return;
            }
        }
        if (GENERATE_EMAIL_CMD.equals(command)) {
            proccessGenerateEmailRequest(request);
            if (!tracingEnabled) {
                return;
            }
        }
        // Reached for every other command; it is acted on only when an earlier login through this
        // service marked the HTTP session and that session is still open.
        if (isCommandRequest(request)) {
            proccessSessionRequest(command, request);
        }
    }

    public void handle(GetAllowedWebUiRequest request) {
        // A scheme that is neither HTTP nor HTTPS always yields false, whatever the two flags are.
        request.setHtmlUiAllowed(isAllowedScheme(request.getScheme()));
    }

    public void handle(GetDomainResourcesRequest request) {
        if ((request.isAppletUi()) || (!domain.getName().equals(request.getDomain()))) {
            return;
        }
        // Resources are looked up by the locale's language code; when that code has no entry, the
        // map's fallback entry is tried. If both are absent, null is set.
        TaggedProperties resources = languages.get(request.getLocale().getLanguage());
        if (resources == null) {
            resources = languages.get("");
        }
        request.setResources(resources);
    }

    public void handle(GetDomainImageRequest request) {
        if (!domain.getName().equals(request.getDomainName())) {
            return;
        }
        // When no icon has that name, the request is left untouched rather than given null data.
        byte[] data = icons.get(request.getImageName());
        if (data != null) {
            request.setImageData(data);
        }
    }

    public boolean handle(EmailFileRequest request, EventContext context) {
        // Whatever the repository returns for the name is stored on the request, and the request
        // is always reported as handled.
        request.setDescriptor(emailFileRepository.get(request.getName()));
        return true;
    }

    public boolean handle(EmailFileListRequest request, EventContext context)
            throws Request.RequestException {
        boolean tracingEnabled = tracing;
        List<EmailFileDescriptor> descriptors = request.getFiles();
        // The lock covers the adds, the store and any rollback, so no other batch sees descriptors
        // that are about to be removed.
        synchronized (emailFileRepository) {
            try {
                for (EmailFileDescriptor descriptor : descriptors) {
                    emailFileRepository.add(descriptor);
                    if (tracingEnabled) {
                        break;
                    }
                }
                // A single store runs after all descriptors are added, so the whole batch is
                // persisted in one write.
                emailFileRepository.store();
            } catch (IOException e) {
                // roll back the descriptors that could not be persisted
                for (EmailFileDescriptor descriptor : descriptors) {
                    // The request's descriptors are removed from memory so that entries which
                    // failed to persist do not linger. The IOException is then wrapped and
                    // rethrown to the poster.
                    emailFileRepository.remove(descriptor);
                    if (tracingEnabled) {
                        break;
                    }
                }
                throw new Request.RequestException(request, e);
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return stringTable[17];
    }

    @Override
    protected void bindEvents() {
        // The superclass registers first; unbindEvents reverses this by calling super last.
        super.bindEvents();

        // Lifecycle events, scheme queries and email-file requests are bound on the domain itself.
        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);

        domain.bind(GetAllowedWebUiRequest.class, this);
        domain.bind(EmailFileRequest.class, this);
        domain.bind(EmailFileListRequest.class, this);

        // Destroy events, web requests, resource lookups and image lookups are bound on the
        // enclosed context. When there is none, those four never reach this service.
        EventContext context = domain.getEnclosedContext();
        if (context != null) {
            context.bind(DomainDestroyedEvent.class, this);
            context.bind(WebRequest.class, this);
            context.bind(GetDomainResourcesRequest.class, this);
            context.bind(GetDomainImageRequest.class, this);
        }
    }

    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);

        domain.unbind(GetAllowedWebUiRequest.class, this);
        domain.unbind(EmailFileRequest.class, this);
        domain.unbind(EmailFileListRequest.class, this);

        EventContext context = domain.getEnclosedContext();
        if (context != null) {
            context.unbind(DomainDestroyedEvent.class, this);
            context.unbind(WebRequest.class, this);
            context.unbind(GetDomainResourcesRequest.class, this);
            context.unbind(GetDomainImageRequest.class, this);
        }

        super.unbindEvents();
    }

    /**
     * Turns a failed check into a ProcessException with the given error key and message id. Some
     * callers pass a null message id.
     */
    private void assertIsTrue(boolean value, String errorKey, String msgId)
            throws ProcessException {
        if (!value) {
            throw new ProcessException(errorKey, msgId);
        }
    }

    private void assertDomainStarted() throws ProcessException {
        // Only a Domain instance is checked for being active; any other value skips the check.
        if ((domain instanceof Domain)) {
            assertIsTrue(((Domain) domain).isActive(), stringTable[21],
                    stringTable[20]);
        }
    }

    private void processLoginRequest(WebRequest request) {
        try {
            assertDomainStarted();

            RequestContext requestContext = new RequestContext(request.getRequest());
            // Whatever session the HTTP request currently holds is closed before authenticating,
            // so a new login never continues the previous session.
            requestContext.closeSession();

            verifyRequestMethod(request, requestContext);
            login(request, requestContext);

            // On success the browser is redirected to the continue URL, which getContinueUrl pins
            // to the current scheme, host and port.
            new RedirectView(getContinueUrl(request))
                    .render(request.getRequest(), request.getResponse());

        } catch (ProcessException ex) {
            logger.log(Level.INFO, stringTable[34], ex);
            // The failure's error key and message id are copied into the response result before
            // the login view is rendered, so the view can show them.
            ex.setupResult(request.getResponseResult());

            createLoginView(request)
                    .render(request.getRequest(), request.getResponse());
        } finally {
            // The request is marked handled on every path, including failures.
            request.setHandled();
        }
    }

    /**
     * Builds an absolute URL from the request's continue path, using the scheme, server name and
     * port of the current request. A blank path, a malformed path or an unsupported charset yields
     * DEFAULT_URL instead.
     */
    private String getContinueUrl(WebRequest request) {
        String continuePath = request.getContinuePath();

        if (!StringTools.isValidString(continuePath)) {
            return DEFAULT_URL;
        }
        try {
            HttpServletRequest httpRequest = request.getRequest();

            // The text after the first '?' is URL-encoded before parsing, so characters such as
            // spaces that would make new URI(String) throw are escaped. For "/a?" the '?' sits at
            // index 2, parameterIndex becomes 3, which is not below the length 3, so the path is
            // left as it is.
            int parameterIndex = continuePath.indexOf('?');
            if (parameterIndex != -1) {
                parameterIndex += 1;
                if (parameterIndex < continuePath.length()) {
                    String query = continuePath.substring(parameterIndex);
                    continuePath = continuePath.substring(0, parameterIndex) +
                            URLEncoder.encode(query, stringTable[23]);
                }
            }
            URI continueUri = new URI(continuePath);

            // keep only the path, query and fragment; scheme, host and port come from the current request
            URI continueDestination = new URI(
                    httpRequest.getScheme(),
                    null,
                    httpRequest.getServerName(),
                    httpRequest.getServerPort(),
                    continueUri.getPath(),
                    continueUri.getQuery(),
                    continueUri.getFragment()
            );

            // toASCIIString escapes any non-ASCII characters left in the components, so the
            // redirect location is pure ASCII.
            return continueDestination.toASCIIString();

        } catch (URISyntaxException e) {
            return DEFAULT_URL;
        } catch (UnsupportedEncodingException e) {
            return DEFAULT_URL;
        }
    }

    private void verifyRequestMethod(WebRequest request, RequestContext requestContext)
            throws ProcessException {
        // Non-GET methods always pass. A GET passes only when isAutoLogin finds both a domain and
        // a login, so a bare GET to the login command fails with the stringTable[19] key.
        assertIsTrue(
                !isGetMethod(requestContext) || isAutoLogin(request),
                stringTable[19],
                null
        );
    }

    /**
     * Checks that the login name is not blank and that the request's scheme is enabled. A scheme
     * that is neither HTTP nor HTTPS passes both scheme checks.
     */
    private void verifyCircumstances(WebRequest request, RequestContext requestContext)
            throws ProcessException {
        assertIsTrue(
                StringTools.isValidString(request.getLogin()),
                stringTable[41],
                stringTable[37]
        );
        assertIsTrue(
                !isHttpScheme(requestContext) || httpAllowed,
                stringTable[42],
                stringTable[40]
        );
        assertIsTrue(
                !isHttpsScheme(requestContext) || httpsAllowed,
                stringTable[39],
                stringTable[38]
        );
    }

    private boolean isAutoLogin(WebRequest request) {
        RequestContext requestContext = request.getRequestContext();
        return isGetMethod(requestContext)
                && StringTools.isValidString(request.getDomain())
                && StringTools.isValidString(request.getLogin());
    }

    /**
     * Loads the web configuration again on each call and builds the login page view. It adds the
     * response result, whether UI selection is denied, the lost-password and domain-visibility
     * flags, and the default domain.
     */
    private View createLoginView(WebRequest request) {
        EventContext context = WebTools
                .getWebAppContext(request.getRequest())
                .getApplicationContext();
        WebConfiguration webConfiguration =
                new ConfigurationLoader(context).load().getWebConfiguration();

        View view = new JstlView(stringTable[45]).addObject(request.getResponseResult());
        view.addObject(stringTable[44], Boolean.valueOf(new UiSelectionRequest(context).fire().isDenied()));
        view.addObject(stringTable[43], Boolean.valueOf(webConfiguration.getLostPasswordEnabled()));
        view.addObject(stringTable[47], Boolean.valueOf(webConfiguration.getDomainVisible()));
        view.addObject(stringTable[46], webConfiguration.getDefaultDomain());
        return view;
    }

    private void login(WebRequest request, RequestContext requestContext)
            throws ProcessException {
        // Runs before any session is created, so a request that fails these checks never opens a
        // session.
        verifyCircumstances(request, requestContext);

        Session session = createSession(request.getRequest());
        try {
            verifyConnectionPermissions(session);
            AuthenticationRequest authRequest =
                    authenticate(session, request.getLogin(), request.getPassword());

            // An account marked secured may not log in over plain HTTP. The SecurityException is
            // caught below, and the session is closed with a security error.
            if (authRequest.getAccount().isSecured() && isHttpScheme(request.getRequestContext())) {
                throw new SecurityException();
            }

            session.setAttribute(stringTable[9], authRequest.getAccount());
            session.setAttribute(stringTable[13], authRequest.getAccountProperties());
            session.setAttribute(stringTable[14], authRequest.getAccountOptions());

            // Transfer limits are fetched through the new session and stored on it before the HTTP
            // session is set up.
            WebSessionParameters.setTransferLimits(session.post(new TransferLimitsRequest()).getTransferLimits(), session);

            // This is the step that marks the HTTP session, and later command requests depend on
            // that mark.
            setupHttpSession(request, session);

            // Only successful logins are announced here; failed authentications are announced
            // inside authenticate.
            new LoginEvent(session, request.getLogin(), true, "").fire();

        } catch (LoginFailedException e) {
            // Each catch closes the half-built session and maps the failure to its own error key
            // and message id. Login failures, rejections and the security case also record a
            // message under stringTable[2] before closing.
            session.setAttribute(stringTable[2], e.getMessage());
            session.close();
            throw new ProcessException(stringTable[3], stringTable[7]);
        } catch (LoginRejectedException e) {
            session.setAttribute(stringTable[2], e.getMessage());
            session.close();
            throw new ProcessException(stringTable[6], stringTable[16]);
        } catch (Request.RequestException e) {
            session.close();
            throw new ProcessException(stringTable[12], stringTable[8]);
        } catch (SecurityException e) {
            session.setAttribute(stringTable[2], stringTable[11]);
            session.close();
            throw new ProcessException(stringTable[5], stringTable[10]);
        } catch (Exception e) {
            session.close();
            throw new ProcessException(stringTable[4] + e, stringTable[15]);
        }
    }

    private Session createSession(HttpServletRequest request) {
        // The session's context is this service, so requests posted through it are resolved by
        // this service's handlers via impl.
        Session session = new ContextHandle(this, new WebConnection(request, null, null), true);

        session.setAttribute(stringTable[24], redirectionUrl);
        session.setAttribute(stringTable[29], showLoginInfo);
        session.setAttribute(stringTable[30], showAccountLink);
        session.setAttribute(stringTable[31], showButtonsShortcuts);
        session.setAttribute(stringTable[25], connectionTimeout);
        session.setAttribute(stringTable[33], showTransferType);
        session.setAttribute(stringTable[32], documentViewerEnabled);
        session.setAttribute(stringTable[26], useFlashUploadComponent);
        session.setAttribute(stringTable[27], uploadForms);
        // Search is shown only when it is configured and the enclosed context currently grants
        // search permission.
        session.setAttribute(stringTable[28], showSearch && searchingAllowed());

        // The bind event is fired before the start event, so listeners see the session attached to
        // this context before it starts.
        new BindEvent(this, session).fire();
        new StartEvent(session).fire();

        return session;
    }

    private boolean searchingAllowed() {
        try {
            // Permission counts as granted when the post returns normally. Any exception,
            // including a missing enclosed context, is logged and treated as denied.
            domain.getEnclosedContext().post(new SearchPermissionRequest());
            return true;
        } catch (Exception e) {
            logger.log(Level.INFO, stringTable[22], e);
            return false;
        }
    }

    private void verifyConnectionPermissions(Session session)
            throws Request.RequestException {
        // Posts the client's remote address and port for checking; a refusal surfaces as an
        // exception that login catches and turns into a ProcessException.
        session.post(
                new NamedRequest(
                        session.getConnection().getRemoteAddress(),
                        session.getConnection().getRemotePort(),
                        true
                )
        );
    }

    private AuthenticationRequest authenticate(Session session, String login, String password)
            throws Exception {
        try {
            return session.post(
                    new AuthenticationRequest(login, password, session.getConnection().getRemoteAddress())
            );
        } catch (Exception e) {
            // A failed LoginEvent is fired with the exception's message, or its toString when the
            // message is null. The original exception is then rethrown so login can map it to a
            // specific error.
            new LoginEvent(
                    session,
                    login,
                    false,
                    (e.getMessage() != null) ? e.getMessage() : e.toString()
            ).fire();
            throw e;
        }
    }

    private void setupHttpSession(WebRequest request, Session session) {
        RequestContext requestContext = request.getRequestContext();

        requestContext.setSession(session);
        // This marker, keyed by this class's name, is what isCommandRequest looks for to let later
        // command requests through.
        requestContext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestContext.setHttpSessionAttribute(UiToken.class.getName(), new UiToken(request.getUiType()));
        // The domain, login and password from this request are kept as the authentication for the
        // HTTP session.
        requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));

        // The auto-logout token is added only when a timeout was configured.
        if (autoLogoutTimeout != null) {
            AutoLogoutToken autoLogoutToken = new AutoLogoutToken(
                    autoLogoutTimeout.getValue(),
                    autoLogoutTimeout.getCancelTimeout()
            );

            requestContext.setHttpSessionAttribute(AutoLogoutToken.class.getName(), autoLogoutToken);
        }
    }

    /**
     * Download requests are served without a login. A temporary session is created just for this
     * request and closed in the finally block.
     */
    private void proccessDownloadRequest(WebRequest request) {
        Session session = null;
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(request.getRequest());

            ResponseContext responseContext = new ResponseContext(request.getResponse());

            session = createSession(request.getRequest());
            WebSessionParameters.setTransferLimits(session.post(new TransferLimitsRequest()).getTransferLimits(), session);

            new EmailFileDownloadMsg(session, requestContext, responseContext, domain).process();
        } catch (ProcessException ex) {
            logger.log(Level.INFO, stringTable[0], ex);
            // A ProcessException, such as an inactive domain, gives 403. Any other exception gives
            // 500. Both are logged under the same stringTable[0] text.
            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception ex) {
            logger.log(Level.WARNING, stringTable[0], ex);
            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // The session is still null when the domain check fails, so there is nothing to close
            // on that path.
            if (session != null) {
                session.close();
            }
            request.setHandled();
        }
    }

    private void proccessGenerateEmailRequest(WebRequest request) {
        RequestContext requestContext = new RequestContext(request.getRequest());
        ResponseContext responseContext = new ResponseContext(request.getResponse());
        try {
            assertDomainStarted();
            // Only POST is accepted; any other method fails with the same stringTable[19] key used
            // by verifyRequestMethod.
            assertIsTrue(isPostMethod(requestContext), stringTable[19], null);

            // A full login is performed, which attaches the new session to requestContext through
            // setupHttpSession.
            login(request, requestContext);

            new EmailFileGenerateMsg(requestContext, responseContext, (Domain) domain).process();

        } catch (ProcessException ex) {
            logger.log(Level.INFO, stringTable[18], ex);
            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception ex) {
            logger.log(Level.WARNING, stringTable[18], ex);
            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // The session that login attached is closed on every path, so email generation never
            // leaves a logged-in HTTP session behind.
            requestContext.closeSession();
            request.setHandled();
        }
    }

    private void proccessSessionRequest(String name, WebRequest request) {
        try {
            assertDomainStarted();

            RequestContext requestContext = new RequestContext(request.getRequest());
            ResponseContext responseContext = new ResponseContext(request.getResponse());

            // A response result already stored on the servlet request, if any, is carried into the
            // response context.
            ResponseResult responseResult = WebTools.getResponseResult(request.getRequest());
            if (responseResult != null) {
                responseContext.setResult(responseResult);
            }

            createMessage(name, requestContext, responseContext).process();
        } catch (ProcessException ex) {
            logger.log(Level.INFO, stringTable[35] + name, ex);
            ex.setupResult(request.getResponseResult());

            createLoginView(request).render(request.getRequest(), request.getResponse());
        } catch (Throwable ex) {
            logger.log(Level.WARNING, stringTable[35] + name, ex);
            request.getResponseResult().setErrorKey(stringTable[15]);

            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    // the session maps each command name to the message class that handles it
    private WebMsg createMessage(String name, RequestContext requestContext, ResponseContext responseContext)
            throws Exception {
        // If no class is stored under the name, getConstructor throws NullPointerException. The
        // class must have a public constructor taking RequestContext and ResponseContext,
        // otherwise NoSuchMethodException is thrown.
        Class clazz = (Class) requestContext.getSession().getAttribute(name);
        Class[] parameters = new Class[] {
                RequestContext.class,
                ResponseContext.class
        };
        Constructor constructor = clazz.getConstructor(parameters);

        Object[] arguments = new Object[] {
                requestContext,
                responseContext
        };

        return (WebMsg) constructor.newInstance(arguments);
    }

    private boolean isCommandRequest(WebRequest request) {
        // All three conditions must hold: an HTTP session, the marker set by setupHttpSession, and
        // a session that is not closed.
        return (request.getRequest().getSession() != null) &&
                (request.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null) &&
                !request.getRequestContext().getSession().isClosed();
    }

    private boolean isGetMethod(RequestContext requestContext) {
        return GET_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isPostMethod(RequestContext requestContext) {
        return POST_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext requestContext) {
        return isHttpScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext requestContext) {
        return isHttpsScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isAllowedScheme(String scheme) {
        // A scheme is allowed only when it is HTTP with httpAllowed set or HTTPS with httpsAllowed
        // set.
        return (isHttpScheme(scheme) && httpAllowed) ||
            (isHttpsScheme(scheme) && httpsAllowed);
    }

    private void sendError(HttpServletResponse response, int errorCode) {
        try {
            // When sendError throws IOException, the failure is logged and the status code alone
            // is set, so the response still carries the error code.
            response.sendError(errorCode);
        } catch (IOException e) {
            logger.log(Level.WARNING, stringTable[1] + errorCode, e);
            response.setStatus(errorCode);
        }
    }

    // first step of decoding the obfuscated string constants
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character array is changed here; arrays of any other length are returned
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // second step of decoding: xor each char with a key chosen by its position
    private static String xorToString(char[] chars) {
        // The array is changed in place, one char at a time.
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions: indices 0 and 5 use the case 0 key, and index
            // 7 uses 7 % 5 = 2, the case 2 key.
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Gives a new HTTP service its configuration.
     */
    public interface Importer {
        /**
         * Every getter is read exactly once, in the HttpService constructor.
         */
        boolean getHttpAllowed();
        boolean getHttpsAllowed();
        String getRedirectionUrl();
        boolean getShowLoginInfo();
        boolean getShowAccountLink();
        boolean getShowButtonsShortcuts();
        boolean getShowTransferType();
        boolean getShowSearch();
        boolean getDocumentViewerEnabled();
        boolean getUseFlashUploadComponent();
        long getConnectionTimeout();
        /**
         * Keyed by locale language code; handle(GetDomainResourcesRequest) falls back to another
         * entry when a code is missing.
         */
        Map<String, TaggedProperties> getLanguages();
        /**
         * Keyed by image name, as looked up by handle(GetDomainImageRequest).
         */
        Map<String, byte[]> getIcons();
        AutoLogoutTimeout getAutoLogoutTimeout();
        /**
         * The list is stored as an attribute on every session this service creates.
         */
        List<Form> getUploadForms();
        /**
         * Passed to the EmailFileRepository constructor, which backs the descriptor lookups and
         * stores.
         */
        DataFile<EmailFileDescriptor[]> getEmailTransferDataFile();
    }

    /**
     * Takes the configuration of an HTTP service, for its descriptor.
     */
    public interface Exporter {
        /**
         * Receives the same two flags that decide both the scheme checks at login and the answer
         * to GetAllowedWebUiRequest.
         */
        void setHttpAllowed(boolean httpAllowed);
        void setHttpsAllowed(boolean httpsAllowed);
    }
}
