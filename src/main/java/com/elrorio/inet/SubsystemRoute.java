package com.elrorio.inet;

/**
 * The file protocol of version 3 on a channel's session (see {@link RequestHandler4}), bound for the
 * {@link RouteRequest}s of the SSH server's pipeline.
 */
public final class SubsystemRoute {
    private static final RequestHandler4 INSTANCE = new RequestHandler4(3);

    private SubsystemRoute() {
    }

    public static RequestHandler4 instance() {
        return INSTANCE;
    }
}
