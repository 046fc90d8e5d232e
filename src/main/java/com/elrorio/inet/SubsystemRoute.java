package com.elrorio.inet;

/**
 * The file protocol of version 3 on a channel's session (see {@link RequestHandler4}), bound for the
 * {@link RouteRequest}s of the SSH server's pipeline. Its handlers bind themselves in the session when
 * the client's version comes down to this one: version 3 answers with a status that carries a message
 * and language, and adds links and extended requests.
 */
public final class SubsystemRoute {
    private static final RequestHandler4 INSTANCE = new RequestHandler4(3);

    static {
        bindCommon(INSTANCE);
        INSTANCE.bind(BindEvent.class, new ExceptionHandler());
        INSTANCE.bind(BindEvent.class, new ServiceStateHandler());
        INSTANCE.bind(BindEvent.class, new ErrorResponseHandler());
        INSTANCE.bind(BindEvent.class, new ErrorReportingHandler());
        INSTANCE.bind(BindEvent.class, new RequestHandler3());
    }

    private SubsystemRoute() {
    }

    public static RequestHandler4 instance() {
        return INSTANCE;
    }

    /** Binds the handlers of the requests that every version answers alike. */
    static void bindCommon(RequestHandler4 route) {
        route.bind(BindEvent.class, new FileInfoHandler());
        route.bind(BindEvent.class, new FileInfoListHandler());
        route.bind(BindEvent.class, new DirectoryCommandHandler());
        route.bind(BindEvent.class, new ListCommandHandler2());
        route.bind(BindEvent.class, new StartHandler());
        route.bind(BindEvent.class, new ResumeUploadHandler());
        route.bind(BindEvent.class, new UploadHandler());
        route.bind(BindEvent.class, new DefaultHandler2());
        route.bind(BindEvent.class, new DefaultRequestHandler());
        route.bind(BindEvent.class, new DataWriteHandler());
        route.bind(BindEvent.class, new ChannelRequestHandler());
        route.bind(BindEvent.class, new FailureHandler());
        route.bind(BindEvent.class, new ResultReporter());
        route.bind(BindEvent.class, new HandlerRegistrar());
        route.bind(BindEvent.class, new StatusReplyHandler());
        route.bind(BindEvent.class, new ServiceRegistrar());
        route.bind(BindEvent.class, new StartupHandler());
    }
}
