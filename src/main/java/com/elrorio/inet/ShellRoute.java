package com.elrorio.inet;

/**
 * The file protocol of version 5 on a channel's session (see {@link RequestHandler4}), bound for the
 * {@link RouteRequest}s of the SSH server's pipeline.
 */
public final class ShellRoute {
    private static final RequestHandler4 INSTANCE = new RequestHandler4(5);

    private ShellRoute() {
    }

    public static RequestHandler4 instance() {
        return INSTANCE;
    }
}
