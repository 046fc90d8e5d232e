package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.Session;

/** Holds the session of the manager client, set once it has signed in. */
public final class SessionHandler2 {

    private static Session session;

    /** Keeps the session of the last connection the manager client opened. */
    public static void setSession(Session session) {
        SessionHandler2.session = session;
    }
}
