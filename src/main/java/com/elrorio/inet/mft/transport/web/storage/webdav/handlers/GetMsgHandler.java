/*
 * Serves HEAD and GET requests for files and folders in a session's virtual file system, and
 * binding registers the instance for both message types. HEAD resolves the path and, for an
 * existing non-directory outside collection-resource paths, sets modification-time, length and
 * MIME-type headers. GET sets the same headers and streams the file from an offset taken from a
 * range header, or writes a plain-text listing of a directory. A streamed download first passes a
 * transfer-limit check and posts a DownloadRequest, then runs StartDownloadTask, copies through
 * StreamTransfer with a byte-counting DownloadListener, and reports the result through
 * FinishUploadTask.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.FinishUploadTask;
import com.elrorio.inet.vfs.StartDownloadTask;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for the HTTP GET method, applied to files or folders.
 */
public class GetMsgHandler
    extends AbstractMessageHandler
    implements HeadMsg.Handler,
               GetMsg.Handler {

    /**
     * Text a range header must begin with before getOffsetValue reads an offset from it.
     */
    private static final String RANGE_PREFIX = decodeString(decodeToChars(""));

    /**
     * Index 0 and 1 are the length and date header names set in setupFileHeaders. Index 2 starts a
     * directory listing, index 3 is the header getOffsetValue reads, and indexes 4 and 5 are the
     * session attribute keys for HeadMsg and GetMsg.
     */
    private static final String[] lookupStrings = new String[] {

            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),

    };


    public void handle(BindEvent event) {

        Session session = event.getSession();

        session.setAttribute(lookupStrings[4], HeadMsg.class);
        session.bind(HeadMsg.class, this);

        session.setAttribute(lookupStrings[5], GetMsg.class);
        session.bind(GetMsg.class, this);
    }

    public void handle(HeadMsg msg) {

        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();

        try {
            String path = getRelativePath(request);
            VirtualFile resource = resolvePath(path, msg.getSession());

            if (resource.exists()) {

                // Directories and collection-resource paths still answer 200, only without the
                // file headers.
                if (!resource.isDirectory() && !isCollectionResourcesPath(path)) {
                    setupFileHeaders(resource, request, response);
                }
                response.setStatus(HttpServletResponse.SC_OK);
            } else {
                // A missing resource gets 404 with the request URI as the message.
                response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
            }

        } catch (Exception e) {
            // Every Exception, permission failures included, gives 500 for HEAD, whereas GET maps
            // PermissionException to 403.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(GetMsg msg) {

        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();

        // The path is computed before the try, so a failure here is not turned into an error
        // response.
        String path = getRelativePath(request);
        Session session = msg.getSession();

        try {
            VirtualFile resource = resolvePath(path, session);

            if (resource.exists()) {

                if (resource.isDirectory()) {
                    FileInfo[] children = getDirListing(path, session, request);
                    writeDirListing(children, response);
                    response.setStatus(HttpServletResponse.SC_OK);
                } else if (!isCollectionResourcesPath(path)) {
                    // Headers are set before the body is written, because once the servlet
                    // response is committed, later header changes no longer reach the client.
                    setupFileHeaders(resource, request, response);
                    writeFileBody(resource, response, session, getOffsetValue(request));
                    response.setStatus(HttpServletResponse.SC_OK);
                } else {
                    // An existing file on a collection-resource path is reported as 404, the same
                    // as a missing one.
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
                }
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
            }
        } catch (PermissionException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        // Runs after the try finishes normally or after either catch.
        msg.setHandled();
    }

    /**
     * Returns 0 when the header is absent, lacks the prefix, has nothing after the prefix, or has
     * no separator. Otherwise it parses the text before the separator: for example, 500 followed
     * by the separator and an end value yields offset 500. A non-numeric head throws
     * NumberFormatException, which handle(GetMsg) turns into 500.
     */
    private long getOffsetValue(HttpServletRequest request) {

        String offsetString = request.getHeader(lookupStrings[3]);

        if (StringTools.isValidString(offsetString) && offsetString.startsWith(RANGE_PREFIX)) {
            offsetString = offsetString.substring(RANGE_PREFIX.length());

            if (!StringTools.isValidString(offsetString)) {
                return 0;
            }
            int dashPos = offsetString.indexOf("");

            if (dashPos == -1) {
                return 0;
            }
            offsetString = offsetString.substring(0, dashPos);

            return Long.parseLong(offsetString);
        }

        return 0;
    }

    private boolean isCollectionResourcesPath(String path) {
        // True when the path ends with either of two suffixes; such paths never receive file
        // headers or a body.
        return path.endsWith("") || path.endsWith("");
    }

    private void setupFileHeaders(VirtualFile resource, HttpServletRequest request, HttpServletResponse response)
            throws IOException {

        // The date header comes from the modification time as epoch milliseconds, and the length
        // is sent as a decimal string.
        response.setDateHeader(lookupStrings[1], resource.getModificationTime());
        response.setHeader(lookupStrings[0], String.valueOf(resource.getLength()));

        // HttpServletRequest.getSession() with no argument creates an HTTP session if none exists.
        // The MIME type is looked up by file name, and a null result leaves the content type
        // unset.
        ServletContext servletContext = request.getSession().getServletContext();
        String mimeType = servletContext.getMimeType(resource.getName());

        if (mimeType != null) {
            response.setContentType(mimeType);
        }
    }

    private void writeFileBody(VirtualFile resource, HttpServletResponse response, Session session, long offset)
            throws IOException, PermissionException {

        InputStream is = null;
        OutputStream os = null;

        try {
            Account account = getAccount(session);

            // The permission check runs before the content stream is opened, so a refused download
            // opens nothing.
            checkOperationPermission(session, account, resource);

            is = getFileContent(resource, session, offset);
            os = response.getOutputStream();

            Responder responder = new StreamTransfer();

            DownloadListener transferListener =
                    new DownloadListener(session, account, resource);

            // StartDownloadTask runs before the copy and FinishUploadTask after it. The byte count
            // comes from the listener, and success means the listener recorded no error.
            new StartDownloadTask(session, account, resource).execute();

            responder.transfer(is, os, transferListener);

            new FinishUploadTask(session, account, resource,
                    transferListener.getTotalBytes(),
                    transferListener.getError() == null).execute();

            os.flush();

        } finally {
            // Both streams are closed even when the transfer throws; a null stream left by an
            // earlier failure goes to IOTools.close as is.
            IOTools.close(is);
            IOTools.close(os);
        }
    }

    /**
     * Any exception from the transfer-limit check or from posting the DownloadRequest is wrapped
     * in PermissionException, so handle(GetMsg) answers 403.
     */
    private void checkOperationPermission(Session session, Account account, VirtualFile resource)
            throws PermissionException {

        try {
            WebSessionParameters.getTransferLimits(session).checkDownload(resource, WebSessionParameters.getDownloadedFiles(session));

            session.post(new DownloadRequest(account, resource));

        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

    // writes the names of the listed entries, one per line
    private void writeDirListing(FileInfo[] listing, HttpServletResponse response) throws IOException {

        // The buffer starts with lookupStrings[2], and each entry name is followed by a newline;
        // an empty listing writes only that prefix.
        StringBuffer sb = new StringBuffer(lookupStrings[2]);

        for (int i = 0; i < listing.length; i++) {
            sb.append(listing[i].getName()).append("\n");
        }

        OutputStream os = null;

        try {
            os = response.getOutputStream();
            // String.getBytes() with no argument uses the platform default charset.
            os.write(sb.toString().getBytes());
            os.flush();

        } finally {
            IOTools.close(os);
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeToChars(String str) {
        // A one-character input has its char XORed with 0x45; any other length is returned
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    private static String decodeString(char[] buf) {
        // Each char is XORed in place with a key chosen by index mod 5, then the string is
        // interned so equal constants share one instance.
        for (int i = 0, len = buf.length; i < len; i++) {
            int dx;
            switch (i % 5) {
                case 0 : dx = 0x11; break;
                case 1 : dx = 0x06; break;
                case 2 : dx = 0x70; break;
                case 3 : dx = 0x69; break;
                default : dx = 0x45;
            }
            buf[i] ^= dx;
        }
        return new String(buf).intern();
    }
}
