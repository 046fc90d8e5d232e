/*
 * Streams a virtual file from the session's file system to the HTTP response as a download, or
 * renders the list view with an error key when that fails. On bind, the handler registers itself
 * on the session for DownloadMsg. A path that StringTools rejects sets an error key. Otherwise
 * download checks transfer limits and posts a DownloadRequest, runs a security check and sets the
 * response headers. It then runs a start task, copies the file with a StreamTransfer whose
 * DownloadListener counts bytes, and runs a finishing task. Resource keys and header values come
 * from a static array decoded once at class load.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.FinishUploadTask;
import com.elrorio.inet.vfs.StartDownloadTask;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadMessageHandler extends AbstractMessageHandler implements
        DownloadMsg.Handler {

    // encoded resource keys and header values, decoded once at class load
    private static final String[] resourceKeys = { decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    public void handle(BindEvent event) {
        Session session = event.getSession();
        // Stores the message class under a session attribute and binds this handler, so that
        // DownloadMsg messages on this session reach handle(DownloadMsg).
        session.setAttribute(resourceKeys[1], DownloadMsg.class);
        session.bind(DownloadMsg.class, this);
    }

    public void handle(DownloadMsg message) {
        ResponseResult result = message.getResult();
        if (!StringTools.isValidString(message.getPath())) {
            result.setErrorKey(resourceKeys[0]);
            if (suppressFlag != 0) {
                download(message);
            }
        } else {
            download(message);
        }
        // The list view is rendered only on error and only while the response is uncommitted,
        // since once bytes have gone out the status and headers can no longer be replaced; reset
        // first clears any buffered partial output.
        if (result.isError() && !message.getResponse().isCommitted()) {
            message.getResponse().reset();
            createListView(message).render(message.getRequest(),
                    message.getResponse());
        }
        message.setHandled();
    }

    private void download(DownloadMsg message) {
        Session session = message.getSession();
        String path = message.getPath();
        HttpServletResponse response = message.getResponse();
        ResponseResult result = message.getResult();
        // Both streams start as null so that finally can close whatever was opened before a
        // failure.
        InputStream input = null;
        OutputStream out = null;
        try {
            Account account = getAccount(session);
            VirtualFile file = getVFS(session).getFile(path);
            checkOperationPermission(session, account, file);
            checkSecurity(file, message.getRequest());
            input = file.getInputStream(0L);
            out = response.getOutputStream();
            Responder transfer = new StreamTransfer();
            DownloadListener listener = new DownloadListener(session,
                    account, file);
            // Headers are set before the start task and the copy, because setHeaders resets the
            // response and the body must follow them.
            setHeaders(message.getRequest(), response, file);
            new StartDownloadTask(session, account, file).execute();
            transfer.transfer(input, out, listener);
            out.flush();
            // The finishing task receives the byte count from the listener, with success true only
            // when the listener recorded no error.
            new FinishUploadTask(session, account, file, listener
                    .getTotalBytes(), listener.getError() == null)
                    .execute();
        } catch (PermissionException e) {
            result.setErrorKey(resourceKeys[3]);
        } catch (SecurityException e) {
            result.setErrorKey(resourceKeys[4]);
        } catch (Exception e) {
            result.setErrorKey(resourceKeys[2]);
        } finally {
            IOTools.close(input);
            IOTools.close(out);
        }
    }

    private void checkOperationPermission(Session session, Account account,
                                          VirtualFile file) throws PermissionException {
        // Any exception from the limit check or from posting the request is wrapped in
        // PermissionException, so download reports it with the permission key.
        try {
            WebSessionParameters.getTransferLimits(session).checkDownload(file,
                    WebSessionParameters.getDownloadedFiles(session));
            session.post(new DownloadRequest(account, file));
        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

    private void setHeaders(HttpServletRequest req, HttpServletResponse res,
                            VirtualFile file) throws Exception {
        // reset drops earlier buffered output and headers. Then status 200, the content type from
        // key 5, the header named by key 6 and the file length are set.
        res.reset();
        res.setStatus(200);
        res.setContentType(resourceKeys[5]);
        String value = getContentDispositionValue(req, file.getName());
        res.setHeader(resourceKeys[6], value);
        res.setContentLength((int) file.getLength());
    }

    private String getContentDispositionValue(HttpServletRequest req,
                                              String fileName) throws UnsupportedEncodingException,
            HeaderException {
        // The name is URL-encoded with the charset named by key 10. Every match of the regular
        // expression in key 11 is then replaced by key 9, since replaceAll treats its first
        // argument as a pattern.
        fileName = URLEncoder.encode(fileName, resourceKeys[10]).replaceAll(
                resourceKeys[11], resourceKeys[9]);
        // The prefix is key 13 when isMSIE returns true and key 12 otherwise, and the encoded name
        // follows it.
        String contentDisposition = isMSIE(req) ? (resourceKeys[13] + fileName)
                : (resourceKeys[12] + fileName);
        return contentDisposition;
    }

    private boolean isMSIE(HttpServletRequest req) {
        // True when the request header named by key 8 contains the text of key 7 anywhere in it.
        String ua = req.getHeader(resourceKeys[8]);
        return ua.indexOf(resourceKeys[7]) != -1;
    }

    private static char[] toXorChars(String str) {
        final char[] chars = str.toCharArray();
        // Only single-char inputs get the extra XOR with 0x29; other arrays are returned
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decodeString(final char[] chars) {
        int i = 0;
        for (int size = chars.length; i < size; i++) {
            int key;
            // The key is chosen by index modulo 5, so index 6 uses 21 and index 9 uses 41.
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Chars are rewritten in place, and interning lets equal results share one instance.
        return new String(chars).intern();
    }
}
