/*
 * Serves three steps of the document viewer: rendering the viewer page for a file, converting a
 * file into a Document kept in the per-HTTP-session Registry, and streaming a converted document
 * back by its logical name. handle(BindEvent) binds this instance to all three message types on a
 * Session, and that must happen before any of them arrives. Each message handler first runs
 * DocumentValidator, resolves files through the session's VirtualFileSystem with
 * download-permission and secure-channel checks, and marks the message handled. The registry is
 * created on first use and cleared by DocumentRegistryCleaner when the HTTP session ends.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.mft.ConvertDocumentRequest;
import com.elrorio.inet.mft.subsystems.docviewer.ConvertionException;
import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.FileView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class DocumentViewerMessageHandler implements MessageHandler, GetDocumentViewerMessage.Handler, ConvertDocumentMessage.Handler, GetDocumentMessage.Handler {

    /**
     * HTTP session attribute under which getRegistry stores and finds the Registry.
     */
    public static final String REGISTRY_SESSION_ATTRIBUTE = decode(prepare(""));

    /**
     * First directory below the servlet temp directory in getTargetDir.
     */
    private static final String ROOT_DIR = decode(prepare(""));

    /**
     * Index 0 names the logger, 1 and 5 are session keys for the Account and the
     * VirtualFileSystem, 2 is the view key for the file name, 3 and 4 are the error and success
     * pages, 6 is the format of the conversion reply, 7 is the warning text, 8 replaces the
     * logical name after a failure, and 9 to 11 are session attribute names for the message
     * classes.
     */
    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    private final Logger logger = Logger.getLogger(strings[0]);

    public void handle(BindEvent event) {
        Session session = event.getSession();
        // Each message's accept casts its handler to that message's Handler, and this class
        // implements all three, so binding the same instance works for each.
        session.setAttribute(strings[9], GetDocumentViewerMessage.class);
        session.bind(GetDocumentViewerMessage.class, this);
        session.setAttribute(strings[11], ConvertDocumentMessage.class);
        session.bind(ConvertDocumentMessage.class, this);
        session.setAttribute(strings[10], GetDocumentMessage.class);
        session.bind(GetDocumentMessage.class, this);
    }

    public void handle(GetDocumentViewerMessage message) {
        int flag = GetDocumentViewerMessage.branchFlag;
        ResponseResult result = message.getResult();
        new DocumentValidator().validate((WebMsg) message, result);
        // A failed check still renders a page, the error resource with the result attached,
        // instead of an HTTP error status.
        String resource = result.isSuccess() ? strings[4] : strings[3];
        View view = new JstlView(resource);
        view.addObject(result);
        view.addObject(strings[2], message.getFilename());
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
        if (flag != 0) {
            int count = AbstractEvent.branchCounter;
            count++;
            AbstractEvent.branchCounter = count;
        }
    }

    public void handle(ConvertDocumentMessage message) {
        RequestContext requestContext = message.getRequestContext();
        ResponseResult result = message.getResult();
        new DocumentValidator().validate((WebMsg) message, result);
        // Every validation failure, including a non-POST request, is sent as a bare 404.
        if (result.isError()) {
            sendError(404, message.getResponse());
            message.setHandled();
            return;
        }
        String logicalName = message.getLogicalName();
        // Conversion runs only when this session's registry has nothing under the logical name, so
        // repeated requests reuse the earlier Document. A null logical name is a usable key
        // because the map wraps a HashMap.
        try {
            Registry registry = getRegistry(requestContext);
            if (registry.get(logicalName) == null) {
                Document document = convert(message);
                registry.set(document);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[7], e);
            logicalName = strings[8];
        }
        // The logical name is placed into the reply through String.format, so the client gets the
        // key it later sends with GetDocumentMessage.
        new PlainTextView(String.format(strings[6], logicalName)).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    public void handle(GetDocumentMessage message) {
        ResponseResult result = message.getResult();
        new DocumentValidator().validate((WebMsg) message, result);
        if (result.isError()) {
            sendError(404, message.getResponse());
            message.setHandled();
            return;
        }
        try {
            Registry registry = getRegistry(message.getRequestContext());
            // The lookup reads only this HTTP session's registry, so documents converted in
            // another session are not found.
            Document document = registry.get(message.getLogicalName());
            if (document != null) {
                // The returned file is unused. The call repeats the download-permission and
                // secure-channel checks against the original virtual path on every fetch, and the
                // bytes served come from the converted local copy.
                resolveFile(document.getVirtualPath(), message.getSession(), message.getRequest().isSecure());
                View view = new FileView(document.getLocalPath());
                view.render(message.getRequest(), message.getResponse());
            } else {
                sendError(404, message.getResponse());
                message.setHandled();
                return;
            }
        } catch (PermissionException ignored) {
            sendError(403, message.getResponse());
        } catch (VfsException ignored) {
            sendError(404, message.getResponse());
        }
        message.setHandled();
    }

    private Document convert(ConvertDocumentMessage message) throws VfsException, PermissionException, ConvertionException {
        // The cast requires a local file, because the converter needs a real disk path; the
        // virtual path is kept on the Document so handle(GetDocumentMessage) can repeat the
        // checks.
        LocalVirtualFile file = (LocalVirtualFile) resolveFile(message.getFilename(), message.getSession(), message.getRequest().isSecure());
        String name = message.getLogicalName();
        String local = new File(file.getRealPath()).getAbsolutePath();
        String target = getTargetDir(message.getRequestContext()).getAbsolutePath();
        Document documentInfo = new ConvertDocumentRequest(message.getDomain(), local, target, name).execute().getDocument();
        documentInfo.setVirtualPath(file.getPath());
        return documentInfo;
    }

    private Registry getRegistry(RequestContext requestContext) {
        // Created on first use and stored in the HTTP session, where DocumentRegistryCleaner later
        // finds and clears it.
        Registry registry = (Registry) requestContext.getHttpSessionAttribute(REGISTRY_SESSION_ATTRIBUTE);
        if (registry == null) {
            registry = new Registry();
            requestContext.setHttpSessionAttribute(REGISTRY_SESSION_ATTRIBUTE, registry);
        }
        return registry;
    }

    private VirtualFile resolveFile(String filename, Session session, boolean secured) throws VfsException, PermissionException {
        // The order matters: lookup, then the download permission, then the secure-channel check.
        // Each failure stops the method with an exception.
        VirtualFileSystem vfs = (VirtualFileSystem) session.getAttribute(strings[5]);
        VirtualFile file = vfs.getFile(filename);
        checkOperationPermission(session, file);
        checkSecurity(file, secured);
        return file;
    }

    private void checkOperationPermission(Session session, VirtualFile file) throws PermissionException {
        // The file's own download flag is checked first. Then a DownloadRequest for the session's
        // account is posted, and any exception from that step is wrapped as a PermissionException,
        // so the handlers treat it as a denial.
        if (!file.getAccessPermissions().isFileDownloadingAllowed()) {
            throw new PermissionException();
        }
        try {
            Account account = getAccount(session);
            session.post(new DownloadRequest(account, file));
        } catch (Exception e) {
            throw new PermissionException(e);
        }
    }

    private void checkSecurity(VirtualFile file, boolean secured) {
        // A secured file is served only over a request whose isSecure is true; the unchecked
        // SecurityException propagates to the caller.
        if (file.isSecured() && !secured) {
            throw new SecurityException();
        }
    }

    private File getTargetDir(RequestContext requestContext) {
        AuthToken authentication = requestContext.getAuthentication();
        File tempDir = WebTools.getTempDirectory(requestContext.getRequest().getSession().getServletContext());
        String domain = authentication.getDomain();
        String username = authentication.getUsername();
        // Keeps each user's conversions apart. For example, domain d1 and user bob give
        // tempDir/ROOT_DIR/d1/bob, built with the platform File.separator.
        return new File(tempDir, ROOT_DIR + File.separator + domain + File.separator + username);
    }

    private Account getAccount(Session session) {
        return (Account) session.getAttribute(strings[1]);
    }

    private void sendError(int errorCode, HttpServletResponse response) {
        try {
            // If sending the error fails with IOException, the response is reset and only the
            // status is set, so the client still gets the code.
            response.sendError(errorCode);
        } catch (IOException ignored) {
            response.reset();
            response.setStatus(errorCode);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String str) {
        // Only a one-character input is changed before decode runs.
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0x46;
        }
        return charArray;
    }

    // XORs each character with a five-value repeating key.
    private static String decode(char[] charArray) {
        // The key cycles through five values by position; the result is interned.
        for (int i = 0; i < charArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 70;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray).intern();
    }
}
