package com.elrorio.inet;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of a channel's file protocol session: its packet channel, its transfer limits, the
 * handles of its open files and directory listings, and the count of transfers it completed (kept in
 * {@link com.elrorio.inet.ftp4.SessionAttributes}).
 */
public class ListingEncoder {
    private static final Object CHANNEL = new Object();
    private static final Object LIMITS = new Object();
    private static final Object HANDLES = new Object();

    private final Map<Integer, Object> handles = new HashMap<>();
    private int lastHandle;

    public static MessageChannel2 get(Session session) {
        return (MessageChannel2) session.getAttribute(CHANNEL);
    }

    public static void attach(MessageChannel2 channel, Session session) {
        session.setAttribute(CHANNEL, channel);
    }

    public static TransferLimits getLimits(Session session) {
        return (TransferLimits) session.getAttribute(LIMITS);
    }

    public static void attach(TransferLimits limits, Session session) {
        session.setAttribute(LIMITS, limits);
    }

    /** @return the handle of a directory listing */
    public static byte[] encode(Session session, FileInfoBatchSource source) {
        return handles(session).add(source);
    }

    /** @return the handle of an open file */
    public static byte[] createHandle(Session session, VirtualFileStream stream) {
        return handles(session).add(stream);
    }

    /** @return what the handle stands for, or null */
    public static Object resolve(byte[] handle, Session session) {
        if (handle == null || handle.length != 4) return null;
        ListingEncoder encoder = handles(session);
        synchronized (encoder) {
            return encoder.handles.get(UnsignedInt.readIntBigEndian(handle, 0));
        }
    }

    /** Forgets a handle. @return what it stood for, or null */
    public static Object release(byte[] handle, Session session) {
        if (handle == null || handle.length != 4) return null;
        ListingEncoder encoder = handles(session);
        synchronized (encoder) {
            return encoder.handles.remove(UnsignedInt.readIntBigEndian(handle, 0));
        }
    }

    public static void endDownload(Session session) {
        com.elrorio.inet.ftp4.SessionAttributes.incrementFailureCount(session);
    }

    public static void endUpload(Session session) {
        com.elrorio.inet.ftp4.SessionAttributes.incrementRequestCount(session);
    }

    private static ListingEncoder handles(Session session) {
        synchronized (session) {
            ListingEncoder encoder = (ListingEncoder) session.getAttribute(HANDLES);
            if (encoder == null) {
                encoder = new ListingEncoder();
                session.setAttribute(HANDLES, encoder);
            }
            return encoder;
        }
    }

    private synchronized byte[] add(Object target) {
        int handle = ++lastHandle;
        handles.put(handle, target);
        byte[] bytes = new byte[4];
        UnsignedInt.writeIntBigEndian(handle, bytes, 0);
        return bytes;
    }
}
