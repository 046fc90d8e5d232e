package com.elrorio.inet;

/**
 * The file protocol of version 1 on a channel's session (see {@link RequestHandler4}), bound for the
 * {@link RouteRequest}s of the SSH server's pipeline: its handlers answer with a plain status (a
 * code), and it has no renaming.
 */
public final class ShellRoute {
    private static final RequestHandler4 INSTANCE = new RequestHandler4(1);

    static {
        SubsystemRoute.bindCommon(INSTANCE);
        INSTANCE.bind(BindEvent.class, new FileUploadHandler());
        INSTANCE.bind(BindEvent.class, new DirectoryListingHandler());
        INSTANCE.bind(BindEvent.class, new CreateDirectoryHandler());
    }

    private ShellRoute() {
    }

    public static RequestHandler4 instance() {
        return INSTANCE;
    }
}
