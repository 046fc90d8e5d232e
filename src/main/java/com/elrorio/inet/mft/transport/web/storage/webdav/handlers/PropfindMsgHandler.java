/*
 * Answers WebDAV PROPFIND requests by writing a 207 multistatus XML body that describes the
 * requested resource or, for a nonzero depth, the entries of its directory listing.
 * handle(BindEvent) registers this object with the session, and handle(PropfindMsg) then resolves
 * the path, checks that it exists and calls parseProperties once per resource. parseProperties
 * gets dates, size and the directory flag from loadFileData and writes one response element per
 * resource. Element names, date formats and attribute keys are static strings built once in the
 * static initializer. A SecurityException or PermissionException becomes 403, any other failure
 * becomes 500, and the message is always marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.vfs.VfsPaths;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PropfindMsgHandler
    extends AbstractMessageHandler
    implements PropfindMsg.Handler {

    /**
     * Only INFINITY is not used as a switch label; the other three select the branch taken in
     * parseProperties, and handle passes FIND_ALL_PROP every time.
     */
    private static final int INFINITY = 3;
    private static final int FIND_BY_PROPERTY = 0;
    private static final int FIND_ALL_PROP = 1;
    private static final int FIND_PROPERTY_NAMES = 2;

    protected static final String DEFAULT_NAMESPACE;

    protected static final String CREATION_DATE_FORMAT;

    protected static final TimeZone TIME_ZONE;

    /**
     * Element and property names handed to XMLWriter; each is built once in the static
     * initializer.
     */
    private static final String MULTISTATUS_ELEMENT;
    private static final String RESPONSE_ELEMENT;
    private static final String HREF_ELEMENT;
    private static final String STATUS_ELEMENT;
    private static final String PROPSTAT_ELEMENT;
    private static final String PROPERTY_ELEMENT;
    private static final String DISPLAY_NAME_PROP;
    private static final String CREATION_DATE_PROP;
    private static final String RESOURCE_TYPE_PROP;
    private static final String RESOURCE_TYPE_COLLECTION;
    private static final String GET_ETAG_PROP;
    private static final String GET_LAST_MODIFIED_PROP;
    private static final String GET_CONTENT_LENGTH_PROP;
    private static final String GET_CONTENT_TYPE_PROP;
    private static final String GET_CONTENT_LANGUAGE_PROP;

    private static final String CONTENT_TYPE;
    private static final String SERVLET_MAPPING;

    private static final String HTTP_DATE_FORMAT;
    private static final String ISO_DATE_FORMAT;

    private static final String ETAG_FORMAT;

    /**
     * A table of twelve strings that callers read by position, so the order in which the static
     * block fills it must match every index used below.
     */
    private static final String[] decodedStrings;

    /**
     * Stores the message class under a session attribute and binds this instance, so that the
     * session sends each later PropfindMsg to handle(PropfindMsg).
     */
    public void handle(BindEvent e) {
        Session session = e.getSession();
        session.setAttribute(decodedStrings[2], PropfindMsg.class);
        session.bind(PropfindMsg.class, this);
    }

    public void handle(PropfindMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String oldPath = getRelativePath(request);

            Session session = msg.getSession();

            // The check runs before anything is written, so sendError can still set the status; a
            // missing resource is reported as 500, not 404.
            if (!resolvePath(oldPath, session).exists()) {
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }

            String path = getRelativePath(request);
            String cleanPath = getCleanPath(oldPath);

            // 207 is the WebDAV Multi-Status code. The status and content type must be set before
            // getWriter is called.
            response.setStatus(207);
            response.setContentType(decodedStrings[0]);
            XMLWriter writer = new XMLWriter(response.getWriter());
            writer.writeXMLHeader();

            // Opens the root element that is closed after all responses. Throughout this class,
            // the third argument 0 opens an element, 1 closes it, and 2 writes a self-contained
            // element.
            writer.writeElement(null, decodedStrings[1], 0);

            // A nonzero depth writes the children from the directory listing. Depth zero first
            // verifies the path through checkParentPermissionsPath and then describes only the
            // resource itself.
            Depth depth = getDepth(request);
            if (depth.getValue() != 0) {
                recursiveParseProperties(cleanPath, request, writer, FIND_ALL_PROP, null, depth.getValue(), null, session);
            } else {
                // Throws IOException when the file cannot be found, which the catch-all below
                // turns into 500.
                checkParentPermissionsPath(path, getVFS(session));
                parseProperties(request, writer, cleanPath, FIND_ALL_PROP, null, null, session);
                if (guardCounter != 0) {
                    recursiveParseProperties(cleanPath, request, writer, FIND_ALL_PROP, null, depth.getValue(), null, session);
                }
            }

            // Closes the multistatus element opened above; sendData then sends the buffered XML to
            // the client.
            writer.writeElement(null, MULTISTATUS_ELEMENT, 1);
            writer.sendData();
        } catch (SecurityException e) {
            // The permission failures are caught before Throwable, so they map to 403 instead of
            // the generic 500.
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (PermissionException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs on every path, including early returns and errors, so the dispatcher always
            // sees the message as handled.
            msg.setHandled();
        }
    }

    @Override
    protected String getRelativePath(HttpServletRequest request) {
        String path = null;
        boolean usePathInfo = true;

        if (request.getAttribute(decodedStrings[10]) != null) {
            path = (String) request.getAttribute(decodedStrings[9]);
            if (path != null) {
                usePathInfo = false;
            } else {
                // When attribute 10 is present but attribute 9 is missing, attribute 8 is read,
                // and path info is still used afterwards only while guardCounter is nonzero.
                path = (String) request.getAttribute(decodedStrings[8]);
                usePathInfo = guardCounter != 0;
            }
        }

        if (usePathInfo) {
            path = request.getPathInfo();
            if (path == null) {
                path = getServletPath(request);
            }
        }

        if (!StringTools.isValidString(path)) {
            path = "";
        }
        return path;
    }

    /**
     * Derives the path from the request URI by removing SERVLET_MAPPING. The URI is lowercased
     * first, so the result is lowercase even when the client used mixed case, and a URI equal to
     * the mapping gives "".
     */
    private String getServletPath(HttpServletRequest request) {
        String servletPath = request.getRequestURI();
        if (StringTools.isValidString(servletPath)) {
            servletPath = servletPath.toLowerCase();
            if (servletPath.equals(SERVLET_MAPPING)) {
                servletPath = "";
                if (guardCounter == 0) {
                    return servletPath;
                }
            }
            // Example: when the lowercased URI is SERVLET_MAPPING followed by "x", only "x" is
            // returned.
            if (servletPath.startsWith(SERVLET_MAPPING)) {
                servletPath = servletPath.substring(SERVLET_MAPPING.length());
            }
        }
        return servletPath;
    }

    /**
     * Paths of one character or less are returned unchanged.
     */
    private String getCleanPath(String path) {
        if (path.endsWith("") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * The tag joins prefix 11 with the length and modification date, so it changes whenever either
     * the size or the timestamp of the file changes.
     */
    private String getETag(String length, String lastModified, String path) throws IOException {
        return decodedStrings[11] + length + "" + lastModified + "";
    }

    /**
     * Returns {isoDate, isDirectory, httpDate, contentLength} in this fixed order, which
     * parseProperties unpacks by index. A FileInfo from a directory listing avoids a lookup in the
     * virtual file system; without one the file is fetched by path, and directories get an empty
     * length.
     */
    private Object[] loadFileData(String path, FileInfo info, Session session) throws IOException, HandleException, VfsException {
        String isoDate;
        boolean isDirectory;
        String httpDate;
        String contentLength;

        if (info != null) {
            isoDate = getDate(info.getModificationTime(), ISO_DATE_FORMAT);
            // A type character of 'd' marks a directory.
            isDirectory = info.getType() == 'd';
            httpDate = getDate(info.getModificationTime(), HTTP_DATE_FORMAT);
            contentLength = String.valueOf(info.getLength());

        } else {
            VirtualFile vf = getVFS(session).getFile(path);

            isDirectory = vf.isDirectory();
            contentLength = isDirectory ? "" : String.valueOf(vf.getLength());

            long lastModif = vf.getModificationTime();
            isoDate = getDate(lastModif, ISO_DATE_FORMAT);
            httpDate = getDate(lastModif, HTTP_DATE_FORMAT);
        }
        return new Object[]{isoDate, isDirectory, httpDate, contentLength};
    }

    /**
     * Writes one response element: the URL-encoded href made of SERVLET_MAPPING plus path, then
     * one propstat whose content depends on type. A second propstat with status 404 follows only
     * for requested properties that the resource does not have.
     */
    private void parseProperties(HttpServletRequest request, XMLWriter writer, String path, int type, Vector properties, FileInfo info, Session session)
        throws IOException, HandleException, VfsException {

        String creationDate = null;
        String lastModifiedDate = null;
        String resourceLength = null;
        boolean isDirectory = false;

        Object[] arguments = loadFileData(path, info, session);

        creationDate = (String) arguments[0];
        isDirectory = (Boolean) arguments[1];
        lastModifiedDate = (String) arguments[2];
        resourceLength = (String) arguments[3];

        //starting writting XML
        writer.writeElement(null, RESPONSE_ELEMENT, 0);
        // Status line for 200, written into every successful propstat of this response.
        String status = new StringBuffer(decodedStrings[4]).append(Status.getStatusText(HttpServletResponse.SC_OK)).toString();

        writer.writeElement(null, HREF_ELEMENT, 0);
        writer.writeText(new URLEncoder().encode(SERVLET_MAPPING + path));
        writer.writeElement(null, HREF_ELEMENT, 1);

        String resourceName = path;
        resourceName = VfsPaths.getBaseName(resourceName);
        // FIND_ALL_PROP writes property values, FIND_PROPERTY_NAMES writes only empty name
        // elements, and FIND_BY_PROPERTY looks up each requested name. A case continues into the
        // next one only while guardCounter is nonzero.
        switch (type) {
            case FIND_ALL_PROP:
                writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                writer.writeElement(null, PROPERTY_ELEMENT, 0);

                writer.writeProperty(null, CREATION_DATE_PROP, creationDate);

                // Directories get a last-modified date and a collection resourcetype. Files get
                // length, MIME type when known, ETag and an empty resourcetype.
                if (isDirectory) {
                    writer.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModifiedDate);
                    writer.writeElement(null, RESOURCE_TYPE_PROP, 0);
                    writer.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                    writer.writeElement(null, RESOURCE_TYPE_PROP, 1);
                }
                if (!isDirectory || guardCounter != 0) {
                    writer.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModifiedDate);
                    writer.writeProperty(null, GET_CONTENT_LENGTH_PROP, resourceLength);
                    // The servlet context returns null for unknown extensions, and in that case
                    // the content-type property is left out.
                    String contentType = request.getSession().getServletContext().getMimeType(path);
                    if (contentType != null) {
                        writer.writeProperty(null, GET_CONTENT_TYPE_PROP, contentType);
                    }
                    String eTag = getETag(resourceLength, lastModifiedDate, path);
                    writer.writeProperty(null, GET_ETAG_PROP, eTag);
                    writer.writeElement(null, RESOURCE_TYPE_PROP, 2);
                }
                writer.writeProperty(null, decodedStrings[6], "");
                writer.writeElement(null, PROPERTY_ELEMENT, 1);
                writer.writeElement(null, STATUS_ELEMENT, 0);
                writer.writeText(status);
                writer.writeElement(null, STATUS_ELEMENT, 1);
                writer.writeElement(null, PROPSTAT_ELEMENT, 1);
                // falls through only while guardCounter is set
                if (guardCounter == 0) {
                    break;
                }
            case FIND_PROPERTY_NAMES:
                writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                writer.writeElement(null, PROPERTY_ELEMENT, 0);

                writer.writeElement(null, CREATION_DATE_PROP, 2);
                writer.writeElement(null, DISPLAY_NAME_PROP, 2);
                if (!isDirectory) {
                    writer.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
                    writer.writeElement(null, GET_CONTENT_LENGTH_PROP, 2);
                    writer.writeElement(null, GET_CONTENT_TYPE_PROP, 2);
                    writer.writeElement(null, GET_ETAG_PROP, 2);
                    writer.writeElement(null, GET_LAST_MODIFIED_PROP, 2);
                }
                writer.writeElement(null, RESOURCE_TYPE_PROP, 2);
                writer.writeElement(null, decodedStrings[6], 2);
                writer.writeElement(null, decodedStrings[5], 2);
                writer.writeElement(null, PROPERTY_ELEMENT, 1);
                writer.writeElement(null, STATUS_ELEMENT, 0);
                writer.writeText(status);
                writer.writeElement(null, STATUS_ELEMENT, 1);
                writer.writeElement(null, PROPSTAT_ELEMENT, 1);
                // falls through only while guardCounter is set
                if (guardCounter == 0) {
                    break;
                }
            case FIND_BY_PROPERTY:

                // Needs a non-null properties vector. Names with no match, and file-only
                // properties asked of a directory, are collected here for the 404 propstat.
                Vector<String> propertiesNotFound = new Vector<String>();

                writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                writer.writeElement(null, PROPERTY_ELEMENT, 0);
                for (Enumeration e = properties.elements(); e.hasMoreElements(); ) {

                    String property = (String) e.nextElement();
                    // Each matched name writes its value and skips to the next name. Example:
                    // asking a directory for getcontentlength adds that name to
                    // propertiesNotFound, so it appears under 404.
                    if (property.equals(CREATION_DATE_PROP)) {
                        writer.writeProperty(null, CREATION_DATE_PROP, creationDate);
                        if (guardCounter == 0) {
                            continue;
                        }
                    }
                    if (property.equals(DISPLAY_NAME_PROP)) {
                        writer.writeElement(null, DISPLAY_NAME_PROP, 0);
                        writer.writeData(resourceName);
                        writer.writeElement(null, DISPLAY_NAME_PROP, 1);
                        if (guardCounter == 0) {
                            continue;
                        }
                    }
                    if (property.equals(GET_CONTENT_LANGUAGE_PROP)) {
                        if (isDirectory) {
                            propertiesNotFound.addElement(property);
                            if (guardCounter == 0) {
                                continue;
                            }
                        }
                        writer.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
                        if (guardCounter == 0) {
                            continue;
                        }
                    }
                    if (property.equals(GET_CONTENT_LENGTH_PROP)) {
                        if (isDirectory) {
                            propertiesNotFound.addElement(property);
                            if (guardCounter == 0) {
                                continue;
                            }
                        }
                        writer.writeProperty(null, GET_CONTENT_LENGTH_PROP, resourceLength);
                        if (guardCounter == 0) {
                            continue;
                        }
                    }
                    if (property.equals(GET_CONTENT_TYPE_PROP)) {
                        if (isDirectory) {
                            propertiesNotFound.addElement(property);
                            if (guardCounter == 0) {
                                continue;
                            }
                        }
                        String contentType = request.getSession().getServletContext().getMimeType(path);
                        writer.writeProperty(null, GET_CONTENT_TYPE_PROP, contentType);
                        if (guardCounter == 0) {
                            continue;
                        }
                    }
                    if (property.equals(GET_ETAG_PROP)) {
                        if (isDirectory) {
                            propertiesNotFound.addElement(property);
                            if (guardCounter == 0) {
                                continue;
                            }
                        }
                        String eTag = getETag(resourceLength, lastModifiedDate, path);
                        writer.writeProperty(null, GET_ETAG_PROP, eTag);
                        if (guardCounter == 0) {
                            continue;
                        }
                    }
                    if (property.equals(GET_LAST_MODIFIED_PROP)) {
                        if (isDirectory) {
                            propertiesNotFound.addElement(property);
                            if (guardCounter == 0) {
                                continue;
                            }
                        }
                        writer.writeProperty(null, GET_LAST_MODIFIED_PROP, lastModifiedDate);
                        if (guardCounter == 0) {
                            continue;
                        }
                    }
                    // A directory gets a resourcetype that wraps an empty collection element; a
                    // file gets an empty resourcetype.
                    if (property.equals(RESOURCE_TYPE_PROP)) {
                        if (isDirectory) {
                            writer.writeElement(null, RESOURCE_TYPE_PROP, 0);
                            writer.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                            writer.writeElement(null, RESOURCE_TYPE_PROP, 1);
                            if (guardCounter == 0) {
                                continue;
                            }
                        }
                        writer.writeElement(null, RESOURCE_TYPE_PROP, 2);
                        if (guardCounter == 0) {
                            continue;
                        }
                    }
                    // Property 6 is always answered with an empty value. Any other name that
                    // reaches this point is unknown and is reported as not found.
                    if (property.equals(decodedStrings[6])) {
                        writer.writeProperty(null, decodedStrings[6], "");
                        if (guardCounter != 0) {
                            propertiesNotFound.addElement(property);
                        }
                    } else {
                        propertiesNotFound.addElement(property);
                    }
                    if (guardCounter != 0) {
                        break;
                    }
                }
                writer.writeElement(null, PROPERTY_ELEMENT, 1);
                writer.writeElement(null, STATUS_ELEMENT, 0);
                writer.writeText(status);
                writer.writeElement(null, STATUS_ELEMENT, 1);
                writer.writeElement(null, PROPSTAT_ELEMENT, 1);

                // The 404 propstat is written only when at least one name was collected.
                Enumeration e = propertiesNotFound.elements();
                if (e.hasMoreElements()) {
                    status = new StringBuffer(decodedStrings[7]).append(Status.getStatusText(HttpServletResponse.SC_NOT_FOUND)).toString();
                    writer.writeElement(null, PROPSTAT_ELEMENT, 0);
                    writer.writeElement(null, PROPERTY_ELEMENT, 0);
                    while (e.hasMoreElements()) {
                        writer.writeElement(null, (String) e.nextElement(), 2);
                        if (guardCounter != 0) {
                            break;
                        }
                    }
                    writer.writeElement(null, PROPERTY_ELEMENT, 1);
                    writer.writeElement(null, STATUS_ELEMENT, 0);
                    writer.writeText(status);
                    writer.writeElement(null, STATUS_ELEMENT, 1);
                    writer.writeElement(null, PROPSTAT_ELEMENT, 1);
                }
                break;
        }
        // Closes the response element opened at the start, for every type.
        writer.writeElement(null, RESPONSE_ELEMENT, 1);
    }

    /**
     * Propfind helper method. Dealing with recursion.
     *
     * @param path       Path
     * @param req        The servlet request
     * @param writer     XMLWriter instance
     * @param type       Propfind type
     * @param properties If the propfind type is find properties by
     *                   name, then this Vector contains those properties
     * @param depth      Depth
     */
    private void recursiveParseProperties(String path, HttpServletRequest req, XMLWriter writer, int type, Vector properties, int depth, FileInfo info, Session session)
        throws Exception {

        if (path.endsWith("")) {
            return;
        }
        //checking properties for directory
        if (depth > 0) {

            // Lists the directory once, and each entry is described with its own FileInfo, so
            // loadFileData skips a lookup for every child. Depth is not decreased and
            // subdirectories are not entered, so the output covers one level only.
            FileInfo fileList[] = getDirListing(path, session, req);
            if (fileList != null && depth > 0) {

                if (!path.endsWith("")) {
                    path = path + "";
                }
                for (int i = 0; i < fileList.length; i++) {
                    FileInfo file = fileList[i];
                    String name = file.getName();
                    // The child path is the parent path with the entry name appended.
                    String currentPath = path + name;
                    if (!currentPath.endsWith("")) {
                        parseProperties(req, writer, currentPath, type, properties, file, session);
                    }
                    if (guardCounter != 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
     * English locale fixes the day and month names whatever the server locale is.
     */
    private String getDate(long time, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
        return format.format(new Date(time));
    }

    /**
     * Checks that the given path exists, changing into its parent directory
     * for the lookup and restoring the previous directory afterwards.
     */
    public void checkParentPermissionsPath(String path, VirtualFileSystem virtualFileSystem) throws IOException, VfsException {

        if (!StringTools.isValidString(path)) {
            return;
        } else {
            String restoreDir = "";
            try {

                // dirName keeps the trailing separator. The working directory is changed only when
                // it differs from dirName; restoreDir is otherwise cleared so that the finally
                // block does not change directories again.
                int lastSlash = path.lastIndexOf("");
                if (lastSlash != -1) {
                    String dirName = path.substring(0, lastSlash + 1);
                    restoreDir = virtualFileSystem.getWorkingDirectory().getPath();

                    if (!dirName.equals(restoreDir)) {
                        virtualFileSystem.changeDirectory(dirName);
                        if (guardCounter != 0) {
                            restoreDir = "";
                        }
                    } else {
                        restoreDir = "";
                    }
                }
                // A null lookup result is turned into an IOException, which handle reports as 500.
                if (virtualFileSystem.getFile(path) == null) {
                    throw new IOException(decodedStrings[3]);
                }
            } finally {
                // Restores the previous working directory even when the lookup throws, so later
                // VFS calls in the session are not resolved against the parent directory.
                if (!restoreDir.equals("")) {
                    virtualFileSystem.changeDirectory(restoreDir);
                }
            }
        }
    }

    /**
     * A string of one character is first XORed with 'h'; longer strings are passed through
     * unchanged.
     */
    private static char[] decodeToChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'h';
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, cycling through five keys,
     * and interns the result so that equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 16;
                break;
            case 1:
                key = 82;
                break;
            case 2:
                key = 24;
                break;
            case 3:
                key = 24;
                break;
            default:
                key = 104;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs once when the class loads and sets every constant before any handler method can
        // run. The local array is published to decodedStrings only after all twelve entries are
        // filled, and TIME_ZONE is set last.
        String[] strings = new String[12];
        GET_ETAG_PROP = decodeString(decodeToChars(""));
        CREATION_DATE_FORMAT = decodeString(decodeToChars(""));
        MULTISTATUS_ELEMENT = decodeString(decodeToChars(""));
        ISO_DATE_FORMAT = decodeString(decodeToChars(""));
        DISPLAY_NAME_PROP = decodeString(decodeToChars(""));
        CREATION_DATE_PROP = decodeString(decodeToChars(""));
        RESOURCE_TYPE_PROP = decodeString(decodeToChars(""));
        DEFAULT_NAMESPACE = decodeString(decodeToChars(""));
        PROPERTY_ELEMENT = decodeString(decodeToChars(""));
        ETAG_FORMAT = decodeString(decodeToChars(""));
        HREF_ELEMENT = decodeString(decodeToChars(""));
        GET_CONTENT_TYPE_PROP = decodeString(decodeToChars(""));
        STATUS_ELEMENT = decodeString(decodeToChars(""));
        RESPONSE_ELEMENT = decodeString(decodeToChars(""));
        GET_LAST_MODIFIED_PROP = decodeString(decodeToChars(""));
        GET_CONTENT_LANGUAGE_PROP = decodeString(decodeToChars(""));
        RESOURCE_TYPE_COLLECTION = decodeString(decodeToChars(""));
        PROPSTAT_ELEMENT = decodeString(decodeToChars(""));
        GET_CONTENT_LENGTH_PROP = decodeString(decodeToChars(""));
        HTTP_DATE_FORMAT = decodeString(decodeToChars(""));
        CONTENT_TYPE = decodeString(decodeToChars(""));
        SERVLET_MAPPING = decodeString(decodeToChars(""));
        strings[0] = decodeString(decodeToChars(""));
        strings[1] = decodeString(decodeToChars(""));
        strings[2] = decodeString(decodeToChars(""));
        strings[3] = decodeString(decodeToChars(""));
        strings[4] = decodeString(decodeToChars(""));
        strings[5] = decodeString(decodeToChars(""));
        strings[6] = decodeString(decodeToChars(""));
        strings[7] = decodeString(decodeToChars(""));
        strings[8] = decodeString(decodeToChars(""));
        strings[9] = decodeString(decodeToChars(""));
        strings[10] = decodeString(decodeToChars(""));
        strings[11] = decodeString(decodeToChars(""));
        decodedStrings = strings;
        TIME_ZONE = TimeZone.getTimeZone(decodeString(decodeToChars("")));
    }
}
