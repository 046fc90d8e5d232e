package com.elrorio.inet;

/**
 * The file protocol of version 4 on a channel's session (see {@link RequestHandler4}), bound for the
 * {@link RouteRequest}s of the SSH server's pipeline.
 */
public final class ExecRoute {
    private static final RequestHandler4 INSTANCE = new RequestHandler4(4);

    private ExecRoute() {
    }

    public static RequestHandler4 instance() {
        return INSTANCE;
    }
}
