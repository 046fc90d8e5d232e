/*
 * Wraps one request to add a virtual path and reads each setting straight from the request
 * parameters through the inherited requestContext. Every parameter name and the two internal
 * strings are computed once in the static block, each literal passing through xorToChars and then
 * xorDecode. The permission flags are presence tests: a flag counts as true when its parameter is
 * sent at all. accept hands the message to a Handler, so the handler passed in must implement
 * AddVirtualPathMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

/**
 *  {link Msg} for adding new virtual path.
 *
 */
public class AddVirtualPathMsg extends AccountMsg {

    /**
     * Request parameter names, public so other classes can refer to them. They are final and set
     * only in the static block below, where their order does not matter because none depends on
     * another.
     */
    public static final String PARAM_PATH;
    public static final String PARAM_REAL_PATH;
    public static final String PARAM_RESOURCE;
    public static final String PARAM_PATH_TYPE;
    public static final String PATH_TYPE_REAL;

    public static final String PARAM_FILE_DOWNLOADING_ALLOWED;
    public static final String PARAM_FILE_UPLOADING_ALLOWED;
    public static final String PARAM_FILE_APPENDING_ALLOWED;
    public static final String PARAM_FILE_DELETION_ALLOWED;
    public static final String PARAM_FILE_RENAMING_ALLOWED;
    public static final String PARAM_FILE_LISTING_ALLOWED;

    public static final String PARAM_DIR_MAKING_ALLOWED;
    public static final String PARAM_DIR_DELETION_ALLOWED;
    public static final String PARAM_DIR_LISTING_ALLOWED;
    public static final String PARAM_SUBDIR_BROWSING_ALLOWED;

    public static final String PARAM_SECURED;
    public static final String PARAM_DENIED;
    public static final String PARAM_CREATE_IF_NOT_EXISTS;
    public static final String PARAM_INDEXABLE;

    /**
     * Index 0 holds the message name and index 1 the name of the parameter that carries the actual
     * paths.
     */
    private static final String[] pathStrings;

    static {
        // The array is filled locally and assigned to pathStrings only once both entries are set.
        String[] values = new String[2];
        PARAM_PATH = xorDecode(xorToChars(""));
        PARAM_DIR_DELETION_ALLOWED = xorDecode(xorToChars(""));
        PARAM_FILE_UPLOADING_ALLOWED = xorDecode(xorToChars(""));
        PARAM_DIR_MAKING_ALLOWED = xorDecode(xorToChars(""));
        PARAM_FILE_LISTING_ALLOWED = xorDecode(xorToChars(""));
        PARAM_INDEXABLE = xorDecode(xorToChars(""));
        PARAM_CREATE_IF_NOT_EXISTS = xorDecode(xorToChars(""));
        PARAM_PATH_TYPE = xorDecode(xorToChars(""));
        PARAM_DENIED = xorDecode(xorToChars(""));
        PARAM_FILE_DOWNLOADING_ALLOWED = xorDecode(xorToChars(""));
        PARAM_REAL_PATH = xorDecode(xorToChars(""));
        PARAM_SUBDIR_BROWSING_ALLOWED = xorDecode(xorToChars(""));
        PARAM_FILE_RENAMING_ALLOWED = xorDecode(xorToChars(""));
        PARAM_FILE_APPENDING_ALLOWED = xorDecode(xorToChars(""));
        PARAM_FILE_DELETION_ALLOWED = xorDecode(xorToChars(""));
        PARAM_RESOURCE = xorDecode(xorToChars(""));
        PARAM_SECURED = xorDecode(xorToChars(""));
        PATH_TYPE_REAL = xorDecode(xorToChars(""));
        PARAM_DIR_LISTING_ALLOWED = xorDecode(xorToChars(""));
        values[0] = xorDecode(xorToChars(""));
        values[1] = xorDecode(xorToChars(""));
        pathStrings = values;
    }

    public AddVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return pathStrings[0];
    }

    /**
     * Splits on the delimiter pattern shared with EditUserMsg, so both messages parse path lists
     * the same way. It returns null, not an empty array, when the parameter is absent, so callers
     * must check. As with Pattern.split, trailing empty entries are dropped.
     */
    public String[] getActualPaths() {
        String param = requestContext.getParameter(pathStrings[1]);
        return param != null ? EditUserMsg.DELIM_PATTERN.split(param) : null;
    }

    public String getPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public String getRealPath() {
        return requestContext.getParameter(PARAM_REAL_PATH);
    }

    public String getResource() {
        return requestContext.getParameter(PARAM_RESOURCE);
    }

    /**
     * Calling equals on the constant means a missing path-type parameter gives false rather than a
     * NullPointerException.
     */
    public boolean isRealPath() {
        return PATH_TYPE_REAL.equals(requestContext.getParameter(PARAM_PATH_TYPE));
    }

    public boolean isCreateIfNotExists() {
        return getBooleanParameter(PARAM_CREATE_IF_NOT_EXISTS);
    }

    public boolean isIndexable() {
        return getBooleanParameter(PARAM_INDEXABLE);
    }

    public boolean isFileDownloadingAllowed() {
        return getBooleanParameter(PARAM_FILE_DOWNLOADING_ALLOWED);
    }

    public boolean isFileUploadingAllowed() {
        return getBooleanParameter(PARAM_FILE_UPLOADING_ALLOWED);
    }

    public boolean isFileDeletionAllowed() {
        return getBooleanParameter(PARAM_FILE_DELETION_ALLOWED);
    }

    public boolean isFileAppendingAllowed() {
        return getBooleanParameter(PARAM_FILE_APPENDING_ALLOWED);
    }

    public boolean isFileRenamingAllowed() {
        return getBooleanParameter(PARAM_FILE_RENAMING_ALLOWED);
    }

    public boolean isFileListingAllowed() {
        return getBooleanParameter(PARAM_FILE_LISTING_ALLOWED);
    }

    public boolean isDirectoriesListingAllowed() {
        return getBooleanParameter(PARAM_DIR_LISTING_ALLOWED);
    }

    public boolean isDirectoryMakingAllowed() {
        return getBooleanParameter(PARAM_DIR_MAKING_ALLOWED);
    }

    public boolean isDirectoryDeletionAllowed() {
        return getBooleanParameter(PARAM_DIR_DELETION_ALLOWED);
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return getBooleanParameter(PARAM_SUBDIR_BROWSING_ALLOWED);
    }

    public boolean isSecured() {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isDenied() {
        return getBooleanParameter(PARAM_DENIED);
    }

    /**
     * The cast is unchecked, so a handler that does not implement AddVirtualPathMsg.Handler raises
     * ClassCastException here.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Only presence counts. Any value, even one that reads as false, yields true, and an absent
     * parameter yields false.
     */
    private boolean getBooleanParameter(String name) {
        return requestContext.getParameter(name) != null;
    }

    /**
     * A one-character input has its single char XORed with an extra value first, while longer or
     * empty inputs pass through unchanged. The array comes fresh from toCharArray, so xorDecode
     * may change it in place.
     */
    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }

        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions: indexes 0, 5 and 10
     * use the first value, and indexes 4 and 9 use the last. XOR is its own inverse, so running
     * the same key over the output restores the input. The result is interned, so equal strings
     * share one instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char) switch (i % 5) {
                case 0:
                    yield 76;
                case 1:
                    yield 19;
                case 2:
                    yield 16;
                case 3:
                    yield 14;
                default:
                    yield 96;
            };
        }

        return new String(chars).intern();
    }

    /**
     * Implemented by whatever processes add-virtual-path requests; accept routes each message to
     * it.
     */
    public interface Handler extends EventHandler {
        void handle(AddVirtualPathMsg message);
    }
}
