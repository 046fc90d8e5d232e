package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * The protocol versions a session's peers announced: the local one (sent first) and the remote one.
 */
public abstract class BaseAttributes {
    private static final Object LOCAL_VERSION = new Object();
    private static final Object REMOTE_VERSION = new Object();

    public static void setLocalVersion(Session session, ProtocolVersion version) {
        session.setAttribute(LOCAL_VERSION, version);
    }

    public static void setRemoteVersion(Session session, ProtocolVersion version) {
        session.setAttribute(REMOTE_VERSION, version);
    }

    /** The version the peer announced; a {@link HandleException} where none was. */
    public static ProtocolVersion getProtocolVersion(Session session) {
        return getVersion(session, REMOTE_VERSION);
    }

    /** The local version, as sent. */
    public static ProtocolVersion getFirstValue(Session session) {
        return getVersion(session, LOCAL_VERSION);
    }

    /** The peer's version, as received. */
    public static ProtocolVersion getSecondValue(Session session) {
        return getVersion(session, REMOTE_VERSION);
    }

    private static ProtocolVersion getVersion(Session session, Object key) {
        ProtocolVersion version = (ProtocolVersion) session.getAttribute(key);
        if (version == null) throw new HandleException(null); // no version exchanged on this session
        return version;
    }
}
