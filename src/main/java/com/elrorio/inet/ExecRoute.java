package com.elrorio.inet;

/**
 * The file protocol of version 2 on a channel's session (see {@link RequestHandler4}), bound for the
 * {@link RouteRequest}s of the SSH server's pipeline: its handlers answer with a plain status (a
 * code); version 2 adds renaming to version 1.
 */
public final class ExecRoute {
    private static final RequestHandler4 INSTANCE = new RequestHandler4(2);

    static {
        SubsystemRoute.bindCommon(INSTANCE);
        INSTANCE.bind(BindEvent.class, new FileUploadHandler());
        INSTANCE.bind(BindEvent.class, new DirectoryListingHandler());
        INSTANCE.bind(BindEvent.class, new CreateDirectoryHandler());
        INSTANCE.bind(BindEvent.class, new RenameFileHandler());
    }

    private ExecRoute() {
    }

    public static RequestHandler4 instance() {
        return INSTANCE;
    }
}
