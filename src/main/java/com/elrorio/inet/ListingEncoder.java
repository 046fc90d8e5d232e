package com.elrorio.inet;

public class ListingEncoder {
    public static byte[] encode(Session session, FileInfoBatchSource fileInfoBatchSource) {
        return null;
    }

    public static Object resolve(byte[] bytes, Session session) {
        return null;
    }

    public static byte[] createHandle(Session session, VirtualFileStream virtualFileStream) {
        return null;
    }

    public static Object getPermissions(Session session) {
        return null;
    }

    public static Object get(Session session) {
        return null;
    }

    public static void attach(MessageChannel2 messageChannel2, Session session) {
    }

    public static TransferLimits getLimits(Session session) {
        return null;
    }

    public static void endDownload(Session session) {
    }

    public static void endUpload(Session session) {
    }
}
