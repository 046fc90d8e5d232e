/*
 * Runs the WebDAV and applet-UI login side of one domain. It receives web requests, lookups and
 * domain lifecycle events through event contexts, and answers only those naming its own domain. An
 * applet login creates a dispatcher session, authenticates it, records it in a shared list and
 * ties it to the HTTP session, so later applet commands reuse it. Each WebDAV request gets a
 * short-lived session that is authenticated, runs one message chosen by the HTTP method, and is
 * closed. The service also acts as an event context by forwarding to an inner one, and registers
 * itself with the WebDAV controller until destroy undoes that.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.AuthenticationRequest;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ContextHandle;
import com.elrorio.inet.ContextStopEvent;
import com.elrorio.inet.ElapsedEvent;
import com.elrorio.inet.LoginEvent;
import com.elrorio.inet.NamedRequest;
import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.StartEvent;
import com.elrorio.inet.TransferLimitsRequest;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.TransferTask;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainEventListener;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ConnectionEventListener;
import com.elrorio.inet.mft.common.SessionEventListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.AbstractService2;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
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
import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.WebDavController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Implements every EventContext method by forwarding to impl, and is bound as a handler for domain
 * events, web requests and the resource, image and allowed-UI lookups.
 */
public class WebDavService extends AbstractService2 implements EventContext, ConnectionEventListener, SessionEventListener, DomainEventListener, WebRequest.Handler, WebDavRequest.Handler, GetAllowedWebUiRequest.Handler,
        GetDomainResourcesRequest.Handler, GetDomainImageRequest.Handler, TransferTask {

    /**
     * Compared case-insensitively against the request method and scheme by isGetMethod,
     * isHttpScheme and isHttpsScheme.
     */
    private static final String GET_METHOD = xorDecodeToString(toXorChars(""));
    private static final String HTTP_SCHEME = xorDecodeToString(toXorChars(""));
    private static final String HTTPS_SCHEME = xorDecodeToString(toXorChars(""));
    private static final String LOGIN_CMD = xorDecodeToString(toXorChars(""));
    private static final String DEFAULT_URL = xorDecodeToString(toXorChars(""));

    /**
     * Log messages, error keys, session attribute keys and view names, looked up by fixed index
     * across the class, so moving an entry changes what every use of that index reads.
     */
    private static final String[] STRINGS;

    static {
        // Indexes 0 to 37 are each read somewhere in the class, so the size must stay at least 38.
        String[] strings = new String[38];
        strings[0] = xorDecodeToString(toXorChars(""));
        strings[1] = xorDecodeToString(toXorChars(""));
        strings[2] = xorDecodeToString(toXorChars(""));
        strings[3] = xorDecodeToString(toXorChars(""));
        strings[4] = xorDecodeToString(toXorChars(""));
        strings[5] = xorDecodeToString(toXorChars(""));
        strings[6] = xorDecodeToString(toXorChars(""));
        strings[7] = xorDecodeToString(toXorChars(""));
        strings[8] = xorDecodeToString(toXorChars(""));
        strings[9] = xorDecodeToString(toXorChars(""));
        strings[10] = xorDecodeToString(toXorChars(""));
        strings[11] = xorDecodeToString(toXorChars(""));
        strings[12] = xorDecodeToString(toXorChars(""));
        strings[13] = xorDecodeToString(toXorChars(""));
        strings[14] = xorDecodeToString(toXorChars(""));
        strings[15] = xorDecodeToString(toXorChars(""));
        strings[16] = xorDecodeToString(toXorChars(""));
        strings[17] = xorDecodeToString(toXorChars(""));
        strings[18] = xorDecodeToString(toXorChars(""));
        strings[19] = xorDecodeToString(toXorChars(""));
        strings[20] = xorDecodeToString(toXorChars(""));
        strings[21] = xorDecodeToString(toXorChars(""));
        strings[22] = xorDecodeToString(toXorChars(""));
        strings[23] = xorDecodeToString(toXorChars(""));
        strings[24] = xorDecodeToString(toXorChars(""));
        strings[25] = xorDecodeToString(toXorChars(""));
        strings[26] = xorDecodeToString(toXorChars(""));
        strings[27] = xorDecodeToString(toXorChars(""));
        strings[28] = xorDecodeToString(toXorChars(""));
        strings[29] = xorDecodeToString(toXorChars(""));
        strings[30] = xorDecodeToString(toXorChars(""));
        strings[31] = xorDecodeToString(toXorChars(""));
        strings[32] = xorDecodeToString(toXorChars(""));
        strings[33] = xorDecodeToString(toXorChars(""));
        strings[34] = xorDecodeToString(toXorChars(""));
        strings[35] = xorDecodeToString(toXorChars(""));
        strings[36] = xorDecodeToString(toXorChars(""));
        strings[37] = xorDecodeToString(toXorChars(""));
        STRINGS = strings;
    }

    /**
     * Target of all the forwarding EventContext methods; the field initializer runs after
     * super(domain), so domain is already set here.
     */
    private final EventContext impl = new CommonEventContext("" , domain);

    /**
     * Copied once from the Importer and never changed, so a configuration change needs a new
     * service instance.
     */
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final boolean appletAllowed;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean documentViewerEnabled;
    private final String redirectionUrl;
    /**
     * Keyed by language code, with the empty-string key used as the fallback in
     * handle(GetDomainResourcesRequest).
     */
    private final Map<String, TaggedProperties> languages;
    /**
     * Keyed by image name and read by handle(GetDomainImageRequest).
     */
    private final Map<String, byte[]> icons;
    /**
     * Context for sessions made by applet logins; WebDAV sessions use this service itself as their
     * context instead.
     */
    private final EventContext appletSessionContext;
    /**
     * Applet-login sessions only, added in login(WebRequest) and removed on their SessionEvent;
     * the synchronized wrapper covers adds and removes from different threads, while iteration
     * still locks the list by hand.
     */
    private final List<Session> sessions;

    /**
     * Reads every setting from the importer, then binds events and registers with the WebDAV
     * controller's shared context; destroy is the matching teardown.
     */
    public WebDavService(Domain domain, Importer importer) {
        super(domain);
        boolean trace = HttpService.tracing;

        this.httpAllowed = importer.getHttpAllowed();
        this.httpsAllowed = importer.getHttpsAllowed();
        this.appletAllowed = importer.getAppletAllowed();

        this.showLoginInfo = importer.getShowLoginInfo();
        this.showAccountLink = importer.getShowAccountLink();

        this.documentViewerEnabled = importer.getDocumentViewerEnabled();
        this.redirectionUrl = importer.getRedirectionUrl();
        this.languages = importer.getLanguages();
        this.icons = importer.getIcons();

        this.appletSessionContext = new CommonEventContext("", this.domain);
        this.sessions = Collections.synchronizedList(new ArrayList());

        logger.log(Level.INFO, STRINGS[6] + this.domain);

        // Binding comes before the controller registration, so the service is wired to its domain
        // before any WebDAV request can reach it.
        bindEvents();
        WebDavController.EVENT_CONTEXT.bind(WebDavRequest.class, this);

        if (AbstractEvent.counter != 0) {
            HttpService.tracing = !trace;
        }
    }

    /**
     * Writes back only the three scheme and applet flags; the other settings are not exported.
     */
    public void export(Exporter exporter) {
        exporter.setHttpAllowed(this.httpAllowed);
        exporter.setHttpsAllowed(this.httpsAllowed);
        exporter.setAppletAllowed(this.appletAllowed);
    }

    public String getName() {
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    public void setEnclosedContext(EventContext context) {
        impl.setEnclosedContext(context);
    }

    public <H extends Event.EventHandler> void attach(H h, Class<? extends Event<H>> aClass) {
        impl.attach(h, aClass);
    }

    public <H extends Event.EventHandler> void detach(H h, Class<? extends Event<H>> aClass) {
        impl.detach(h, aClass);
    }

    public <H extends Request.RequestHandler> void attach(H h, Class<? extends Request<H>> aClass) {
        impl.attach(h, aClass);
    }

    public <H extends Request.RequestHandler> void detach(H h, Class<? extends Request<H>> aClass) {
        impl.detach(h, aClass);
    }

    public <H extends Event.EventHandler, E extends Event<H>> E post(E e) {
        return impl.post(e);
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R post(R r) throws Request.RequestException {
        return impl.post(r);
    }

    public void bind(Class aClass, EventHandler eventHandler) {
        impl.bind(aClass, eventHandler);
    }

    public void unbind(Class aClass, EventHandler eventHandler) {
        impl.unbind(aClass, eventHandler);
    }

    public <H> Collection<H> getHandlers(Class aClass) {
        return impl.getHandlers(aClass);
    }

    public void clearHandlers() {
        impl.clearHandlers();
    }

    public Iterator<Object> attributes() {
        return impl.attributes();
    }

    public Object getAttribute(Object o) {
        return impl.getAttribute(o);
    }

    /**
     * Returns this service rather than the inner context, so chained calls keep going through the
     * forwarding methods.
     */
    public EventContext setAttribute(Object o, Object o1) {
        impl.setAttribute(o, o1);
        return this;
    }

    public Object removeAttribute(Object o) {
        return impl.removeAttribute(o);
    }

    public void clearAttributes() {
        impl.clearAttributes();
    }

    /**
     * Announces the service as started under the name from toString.
     */
    public void handle(DomainStartedEvent event) {
        new ServiceStartEvent(domain, toString(),
                              null, 0, true).fire();
    }

    /**
     * Lets callers listen to events of applet-login sessions, whose context is
     * appletSessionContext rather than this service.
     */
    public void bindAppletSessionEvent(Class aClass, EventHandler eventHandler) {
        appletSessionContext.bind(aClass, eventHandler);
    }

    public void unbindAppletSessionEvent(Class aClass, EventHandler eventHandler) {
        appletSessionContext.unbind(aClass, eventHandler);
    }

    /**
     * Stops this context first, then reports the service as stopped.
     */
    public void handle(DomainStoppedEvent event) {
        new ContextStopEvent(this).fire();
        new ServiceStopEvent(domain, toString(), null, 0).fire();
    }

    /**
     * Bound on the parent context, so it sees every domain's destruction; the identity check
     * limits destroy to this service's own domain.
     */
    public void handle(DomainDestroyedEvent event) {
        if (domain == event.getDomain()) {
            destroy();
        }
    }

    /**
     * Acts only on applet-UI requests for this domain: the login command runs processLoginRequest,
     * and other commands are dispatched only when isCommandRequest finds this service's session.
     */
    public void handle(WebRequest request) {

        if (request.isAppletUi() && domain.getName().equals(request.getDomain())) {
            String commandName = request.getRequestContext().getCommandName();

            if (LOGIN_CMD.equals(commandName)) {
                processLoginRequest(request);

                if (!HttpService.tracing) {
                    return;
                }
            }

            if (isCommandRequest(request)) {
                proccessSessionRequest(commandName, request);
            }
        }
    }

    /**
     * A request for this domain always ends handled; any failure during start check, login or
     * message processing gives status 503, and the per-request session is closed in finally
     * whether or not it succeeded.
     */
    public void handle(WebDavRequest request) {
        if (!domain.getName().equals(request.getDomain())) {
            return;
        }

        Session s = null;

        try {
            assertDomainStarted();

            s = login(request);
            // The HTTP method name is the command name, so createMessage looks up a message class
            // stored in the session under that method name.
            createMessage(request.getRequest().getMethod(), new RequestContext(request.getRequest()), new ResponseContext(request.getResponse())).process();
        } catch (Throwable ex) {
            request.getResponse().setStatus(503);
        } finally {
            if (s != null) {
                s.close();
            }

            request.setHandled();
        }
    }


    /**
     * Example: an https request with appletAllowed true but httpsAllowed false gives false, since
     * isAllowedScheme needs the flag for the matching scheme.
     */
    public void handle(GetAllowedWebUiRequest request) {
        request.setAppletUiAllowed(appletAllowed && isAllowedScheme(request.getScheme()));
    }

    /**
     * If neither the request language nor the empty-string key has an entry, the resources are set
     * to null.
     */
    public void handle(GetDomainResourcesRequest request) {
        if (request.isAppletUi() && domain.getName().equals(request.getDomain())) {
            TaggedProperties tp = languages.get(request.getLocale().getLanguage());

            if (tp == null) {
                tp = languages.get("");
            }

            request.setResources(tp);
        }
    }

    /**
     * An unknown image name leaves the request unchanged, so no image data is set.
     */
    public void handle(GetDomainImageRequest request) {
        if (!domain.getName().equals(request.getDomainName())) {
            return;
        }

        byte[] data = icons.get(request.getImageName());

        if (data != null) {
            request.setImageData(data);
        }
    }

    /**
     * Removes the controller registration first, so no further WebDAV request reaches a service
     * whose events are being torn down.
     */
    @Override
    public void destroy() {
        WebDavController.EVENT_CONTEXT.unbind(WebDavRequest.class, this);
        super.destroy();
    }

    /**
     * Only applet-login sessions bind this handler, and any SessionEvent drops that session from
     * the list.
     */
    public void handle(SessionEvent event) {
        sessions.remove(event.getSession());
    }

    @Override
    public String toString() {
        return STRINGS[0];
    }

    /**
     * Domain-local events come from the domain itself; web requests and lookups come from the
     * parent context, which serves several domains, so each of those handlers filters by domain
     * name.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();

        domain.bind(DomainStartedEvent.class, this);
        domain.bind(DomainStoppedEvent.class, this);
        domain.bind(GetAllowedWebUiRequest.class, this);

        //Attach handlers to the enclosing context
        EventContext parent = domain.getEnclosedContext();

        // Without a parent context the web request, resource, image and destroy handlers stay
        // unbound.
        if (parent != null) {
            parent.bind(DomainDestroyedEvent.class, this);
            parent.bind(WebRequest.class, this);
            parent.bind(GetDomainResourcesRequest.class, this);
            parent.bind(GetDomainImageRequest.class, this);
        }
    }

    /**
     * Mirrors bindEvents exactly; a binding added there must also be removed here, or the parent
     * keeps calling a destroyed service.
     */
    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(DomainStartedEvent.class, this);
        domain.unbind(DomainStoppedEvent.class, this);
        domain.unbind(GetAllowedWebUiRequest.class, this);

        //Detach handlers from the enclosing context
        EventContext parent = domain.getEnclosedContext();

        if (parent != null) {
            parent.unbind(DomainDestroyedEvent.class, this);
            parent.unbind(WebRequest.class, this);
            parent.unbind(GetDomainResourcesRequest.class, this);
            parent.unbind(GetDomainImageRequest.class, this);
        }

        super.unbindEvents();
    }

    /**
     * Turns a failed check into a ProcessException carrying an error key and a message for the
     * response.
     */
    private void assertIsTrue(boolean condition, String errorKey, String message) throws ProcessException {
        if (!condition) {
            throw new ProcessException(errorKey, message);
        }
    }

    /**
     * Fails with the STRINGS[7] key when the domain is not active, so no session is created for a
     * stopped domain.
     */
    private void assertDomainStarted() throws ProcessException {
        if (domain instanceof Domain) {
            assertIsTrue(((Domain) domain).isActive(), STRINGS[7],
                         STRINGS[8]);
        }
    }

    /**
     * On success redirects to the default URL; on a ProcessException the exception fills the
     * response result and the login view is rendered again instead.
     */
    private void processLoginRequest(WebRequest request) {
        try {
            assertDomainStarted();

            RequestContext context = new RequestContext(request.getRequest());

            // Closes any earlier dispatcher session of this HTTP session before a new login
            // replaces it.
            context.closeSession();//close old session

            verifyCircumstances(request, context);
            login(request);

            new RedirectView(DEFAULT_URL).render(request.getRequest(), request.getResponse());
        } catch (ProcessException ex) {
            logger.log(Level.INFO, STRINGS[5], ex);

            ex.setupResult(request.getResponseResult());
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    /**
     * Checks run in order and the first failure wins; example: a plain GET without domain and
     * login fails the first check, which carries no error key or message.
     */
    private void verifyCircumstances(WebRequest request, RequestContext context) throws ProcessException {
        //Reject GET requests without auto-login data
        assertIsTrue(!isGetMethod(context) || isAutoLogin(request), null, null);

        assertIsTrue(StringTools.isValidString(request.getLogin()), STRINGS[26], STRINGS[31]);
        assertIsTrue(!isHttpScheme(context) || httpAllowed, STRINGS[25], STRINGS[28]);
        assertIsTrue(!isHttpsScheme(context) || httpsAllowed, STRINGS[24], STRINGS[30]);
        assertIsTrue(appletAllowed, STRINGS[27], STRINGS[29]);

    }

    /**
     * Loads the web configuration on every call, so the login view reflects the current settings.
     */
    private View createLoginView(WebRequest request) {
        EventContext context = WebTools.getWebAppContext(request.getRequest()).getApplicationContext();
        ConfigurationLoader loader = new ConfigurationLoader(context);
        WebConfiguration wc = loader.load().getWebConfiguration();
        View view = new JstlView(STRINGS[34])
                .addObject(request.getResponseResult());
        view.addObject(STRINGS[32], new UiSelectionRequest(context).fire().isDenied());
        view.addObject(STRINGS[36], wc.getLostPasswordEnabled());
        view.addObject(STRINGS[35], wc.getDomainVisible());
        view.addObject(STRINGS[33], wc.getDefaultDomain());
        return view;
    }

    /**
     * A GET counts as auto-login only when it names both a domain and a login.
     */
    private boolean isAutoLogin(WebRequest request) {
        return isGetMethod(request.getRequestContext()) && StringTools.isValidString(request.getDomain()) && StringTools
                .isValidString(request.getLogin());
    }

    /**
     * The session is added to the list before any check, so every failure path closes it; each
     * kind of failure maps to its own error key pair in a ProcessException.
     */
    private void login(WebRequest request) throws ProcessException {
        //Create session
        Session s = createSession(request.getRequest(), appletSessionContext);

        //Bind session events
        s.bind(SessionEvent.class, this);

        //Add session to the sessions list
        sessions.add(s);

        try {
            //Verify connection restrictions
            verifyConnectionPermissions(s, true);

            //Verify User Authentication
            AuthenticationRequest ar = authenticate(s, request.getLogin(), request.getPassword());

            //Terminate if secure mode is enabled and plain HTTP is used
            if (ar.getAccount().isSecured() && isHttpScheme(request.getRequest().getScheme())) {
                // Routes this case into the SecurityException branch, which records a reason on
                // the session before closing it.
                throw new SecurityException();
            }

            //Setup Session Attributes
            s.setAttribute(STRINGS[17], ar.getAccount());
            s.setAttribute(STRINGS[10], ar.getAccountProperties());
            s.setAttribute(STRINGS[16], ar.getAccountOptions());

            //Setup session transfer limits
            WebSessionParameters.setTransferLimits(s.post(new TransferLimitsRequest()).getTransferLimits(), s);

            //Setup HttpServletRequest attributes
            setupHttpSession(request, s);

            // Success is reported only after limits and HTTP session setup have all finished.
            new LoginEvent(s, request.getLogin(), true, "").fire();
        } catch (TransferListener ex) {
            s.setAttribute(STRINGS[12], ex.getMessage());
            s.close();

            throw new ProcessException(STRINGS[22], STRINGS[23]);
        } catch (ElapsedEvent ex) {
            s.setAttribute(STRINGS[12], ex.getMessage());
            s.close();

            throw new ProcessException(STRINGS[9], STRINGS[15]);
        } catch (Request.RequestException ex) {
            s.close();

            throw new ProcessException(STRINGS[13], STRINGS[19]);
        } catch (SecurityException ex) {

            //Setup Session Attributes
            s.setAttribute(STRINGS[12], STRINGS[18]);

            s.close();//Terminate session

            throw new ProcessException(STRINGS[21], STRINGS[14]);
        } catch (Exception ex) {
            s.close();//Terminate session

            // Unlike the other branches, the error key here has the exception's text appended.
            throw new ProcessException(STRINGS[11] + ex, STRINGS[20]);
        }
    }

    /**
     * The four display settings are copied onto every new session, whichever context it belongs
     * to.
     */
    private Session createSession(HttpServletRequest request, EventContext events) {
        Session s = new ContextHandle(events, new WebConnection(request, null, null), true);

        s.setAttribute(STRINGS[2], redirectionUrl);
        s.setAttribute(STRINGS[4], showLoginInfo);
        s.setAttribute(STRINGS[1], showAccountLink);
        s.setAttribute(STRINGS[3], documentViewerEnabled);

        // Binds the session to its context before it is started.
        new BindEvent(events, s).fire();
        new StartEvent(s).fire();

        return s;
    }

    /**
     * Passes remote address, port and the close flag to the check; any RequestException from the
     * post reaches the caller.
     */
    private void verifyConnectionPermissions(Session s, boolean closeSession) throws Request.RequestException {
        //Verify connection permissions
        s.post(new NamedRequest(s.getConnection().getRemoteAddress(), s.getConnection().getRemotePort(), closeSession));
    }

    /**
     * Reports a failed login with the exception message, or its toString when the message is null,
     * and then rethrows the same exception.
     */
    private AuthenticationRequest authenticate(Session s, String login, String password) throws Exception {
        try {
            return s.post(new AuthenticationRequest(login, password, s.getConnection().getRemoteAddress()));
        } catch (Exception ex) {
            new LoginEvent(s, login, false,
                                          ex.getMessage() != null ? ex.getMessage() : ex.toString()).fire();

            throw ex;
        }
    }

    /**
     * The attribute under this class's name is the marker isCommandRequest checks for later, and
     * the UI token comes from the request.
     */
    private void setupHttpSession(WebRequest request, Session session) {
        RequestContext context = request.getRequestContext();

        //Assign dispatcher session to the HttpSession context
        context.setSession(session);

        //Setup default session attributes
        context.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        context.setHttpSessionAttribute(UiToken.class.getName(), new UiToken(request.getUiType()));
        context.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
    }

    /**
     * A ProcessException is logged at INFO with its own result; any other failure is logged at
     * WARNING and gets the generic STRINGS[20] error key. Both render the login view.
     */
    private void proccessSessionRequest(String commandName, WebRequest request) {
        try {
            assertDomainStarted();

            RequestContext reqContext = new RequestContext(request.getRequest());
            ResponseContext respContext = new ResponseContext(request.getResponse());
            // Carries a result already stored on the request into the response context.
            ResponseResult result = WebTools.getResponseResult(request.getRequest());

            if (result != null) {
                respContext.setResult(result);
            }

            createMessage(commandName, reqContext, respContext).process();
        } catch (ProcessException ex) {
            logger.log(Level.INFO, STRINGS[37] + commandName, ex);

            ex.setupResult(request.getResponseResult());
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } catch (Throwable ex) {
            logger.log(Level.WARNING, STRINGS[37] + commandName, ex);

            request.getResponseResult().setErrorKey(STRINGS[20]);
            createLoginView(request).render(request.getRequest(), request.getResponse());
        } finally {
            request.setHandled();
        }
    }

    /**
     * The session attribute named by the command must hold a Class with a public constructor
     * taking RequestContext and ResponseContext; if it is missing or wrong, the exception reaches
     * the caller's catch of Throwable.
     */
    private PendingMessage createMessage(String commandName, RequestContext reqContext, ResponseContext respContext)
            throws Exception {
        Session session = reqContext.getSession();
        Class messageClass = (Class) session.getAttribute(commandName);
        Constructor constructor = messageClass.getConstructor(RequestContext.class, ResponseContext.class);

        return (PendingMessage) constructor.newInstance(reqContext, respContext);
    }

    /**
     * Unlike the applet login, this session uses this service as context, is not added to the
     * list, fires no success event, and lets every exception reach handle(WebDavRequest).
     */
    private Session login(WebDavRequest request) throws Exception {

        //Create session
        Session s = createSession(request.getRequest(), this);

        //Verify connection restrictions
        verifyConnectionPermissions(s, !hasCorrespondedWebSession(s));

        //Verify User Authentication
        AuthenticationRequest ar = authenticate(s, request.getLogin(), request.getPassword());

        //Terminate if secure mode is enabled and plain HTTP is used
        if (ar.getAccount().isSecured() && isHttpScheme(request.getRequest().getScheme())) {
            // Reaches handle(WebDavRequest) and ends in status 503.
            throw new SecurityException();
        }

        //Setup session attributes
        s.setAttribute(STRINGS[17], ar.getAccount());
        s.setAttribute(STRINGS[10], ar.getAccountProperties());
        s.setAttribute(STRINGS[16], ar.getAccountOptions());

        //Setup session transfer limits
        WebSessionParameters.setTransferLimits(s.post(new TransferLimitsRequest()).getTransferLimits(), s);

        //Setup HttpServletRequest attributes
        setupHttpSession(request, s);

        return s;
    }

    /**
     * Matches on remote address alone, so any applet session from the same address counts; the
     * lock is needed because iterating a synchronized list is not guarded by the wrapper.
     */
    private boolean hasCorrespondedWebSession(Session webdavSession) {
        boolean trace = HttpService.tracing;
        synchronized (sessions) {
            String remoteAddress = webdavSession.getConnection().getRemoteAddress();

            for (Session s : sessions) {
                if (s.getConnection().getRemoteAddress().equals(remoteAddress)) {
                    return true;

                }
                if (trace) {
                    break;
                }
            }

            return false;
        }
    }

    /**
     * Builds its own RequestContext from the servlet request and always uses the applet UI token.
     */
    private void setupHttpSession(WebDavRequest request, Session session) {
        RequestContext context = new RequestContext(request.getRequest());

        //Assign dispatcher session to the HttpSession context
        context.setSession(session);

        //Setup default session attributes
        context.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        context.setHttpSessionAttribute(UiToken.class.getName(), UiToken.APPLET);
        context.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
    }

    /**
     * A command is served only when this service has marked the HTTP session and its dispatcher
     * session is still open.
     */
    private boolean isCommandRequest(WebRequest request) {
        HttpSession session = request.getRequest().getSession();

        return session != null
                && request.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null
                && !request.getRequestContext().getSession().isClosed();
    }

    private boolean isGetMethod(RequestContext context) {
        return GET_METHOD.equalsIgnoreCase(context.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext context) {
        return isHttpScheme(context.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext context) {
        return isHttpsScheme(context.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }

    /**
     * && binds tighter than ||; example: scheme https with httpAllowed true and httpsAllowed false
     * gives false.
     */
    private boolean isAllowedScheme(String scheme) {
        return isHttpScheme(scheme) && httpAllowed || isHttpsScheme(scheme) && httpsAllowed;
    }

   /**
    * Only a one-character array has its character masked with 107 first; longer arrays pass
    * through unchanged.
    */
   private static char[] toXorChars(String s) {
       char[] chars = s.toCharArray();
       if (chars.length == 1) {
           chars[0] ^= 107;
       }
       return chars;
   }

   /**
    * XORs each character with a mask picked by its index modulo 5; example: index 6 gives 6 % 5 =
    * 1, so mask 56.
    */
   private static String xorDecodeToString(char[] chars) {
       for (int i =0; i<chars.length; i++) {
           int m;
           switch(i % 5) {
               case 0:
                   m = 79;
                   break;
               case 1:
                   m = 56;
                   break;
               case 2:
                   m = 120;
                   break;
               case 3:
                   m = 7;
                   break;
               default:
                   m = 107;
           }

           chars[i] = (char) (chars[i] ^ m);
       }
       // Interned, so equal results share one String instance.
       return new String(chars).intern();
   }

    /**
     * Gives a new WebDAV service its configuration.
     */
    public interface Importer {
        boolean getHttpAllowed();
        boolean getHttpsAllowed();
        boolean getAppletAllowed();
        boolean getShowLoginInfo();
        boolean getShowAccountLink();
        boolean getDocumentViewerEnabled();
        String getRedirectionUrl();
        /**
         * Keys are language codes; handle(GetDomainResourcesRequest) falls back to the
         * empty-string key.
         */
        Map<String, TaggedProperties> getLanguages();
        Map<String, byte[]> getIcons();
    }

    /**
     * Takes the configuration of a WebDAV service, for its descriptor.
     */
    public interface Exporter {
        void setHttpAllowed(boolean httpAllowed);
        void setHttpsAllowed(boolean httpsAllowed);
        void setAppletAllowed(boolean appletAllowed);
    }
}
