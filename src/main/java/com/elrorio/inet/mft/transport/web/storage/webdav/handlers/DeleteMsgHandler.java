/*
 * Handles DELETE requests against a session's virtual file system. When bound to a session, it
 * stores the message class under a session attribute and registers itself for DeleteMsg. For each
 * message it resolves the request path; if the resource exists, it runs the transfer-status check,
 * refuses the VFS root or any listed VFS directory, deletes recursively and then runs the
 * finish-delete task. The outcomes are 204 on success, 404 for a missing resource, 403 for
 * PermissionException and 500 for anything else, and the finally block marks the message handled
 * on every path.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg;
import com.elrorio.inet.vfs.FinishDeleteTask;
import com.elrorio.inet.vfs.TransferStatus;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for the HTTP DELETE method, applied to files or folders.
 */
public class DeleteMsgHandler
    extends AbstractMessageHandler
    implements DeleteMsg.Handler {

    /**
     * Session attribute key that handle(BindEvent) stores DeleteMsg.class under; it is computed
     * once at class load by the two static helpers below.
     */
    private static final String attributeName = decodeString(decodeToChars(""));


    /**
     * Runs when the handler is bound to a session; after the bind, DeleteMsg messages posted on
     * that session reach handle(DeleteMsg).
     */
    public void handle(BindEvent event) {

        Session session = event.getSession();
        session.setAttribute(attributeName, DeleteMsg.class);
        session.bind(DeleteMsg.class, this);
    }

    @Override
    public void handle(DeleteMsg msg) {

        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();

        try {

            String path = getRelativePath(request);

            Session session = msg.getSession();
            VirtualFile resource = resolvePath(path, session);

            // Only an existing resource is deleted; a missing one gets 404 straight from the
            // response rather than through the inherited sendError helper.
            if (resource.exists()) {
                delete(resource, session);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (PermissionException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // In finally, so the message is marked handled after success, a 404 or any caught
            // failure.
            msg.setHandled();
        }
    }

    /**
     * The order is fixed: the transfer-status check runs before anything changes, and the
     * directory flag is read before the delete while the resource still exists, because
     * FinishDeleteTask is given that flag afterwards.
     */
    private void delete(final VirtualFile resource, Session session)
            throws IOException, HandleException, PermissionException {

        new TransferStatus(session, getAccount(session), resource).check();

        assertNotFileSystemDirectory(getVFS(session), resource);

        boolean directory = resource.isDirectory();
        resource.delete(true);

        new FinishDeleteTask(session,
                getAccount(session),
                resource,
                directory,
                true).execute();

    }

    /**
     * Throws only for a directory that equals the VFS root or one of getDirectories(); ordinary
     * files and nested subfolders pass.
     */
    private void assertNotFileSystemDirectory(VirtualFileSystem fileSystem, VirtualFile resource) {
        if (resource.isDirectory() && (fileSystem.getRootDirectory().equals(resource) || isFileSystemDirectory(fileSystem, resource))) {
            throw new SecurityException();
        }
    }

    /**
     * Linear scan using equals; an empty directory list returns false.
     */
    private boolean isFileSystemDirectory(VirtualFileSystem fileSystem, VirtualFile resource) {
        for (VirtualFile file : fileSystem.getDirectories()) {
            if (file.equals(resource)) {
                return true;
            }
        }
        return false;
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeToChars(String str) {
        // A one-character input has its single char XORed with 121 first; any other length passes
        // through unchanged, and an empty input gives an empty array.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 121;
        }
        return chars;
    }

    private static String decodeString(char[] buf) {
        // XORs each char in place with a key picked by index mod 5 (3, 125, 73, 87, 121), so index
        // 6 uses 125. The result is interned, so equal constants share one String.
        for (int i = 0, len = buf.length; i < len; i++) {
            int dx;
            switch (i % 5) {
                case 0 : dx = 3; break;
                case 1 : dx = 125; break;
                case 2 : dx = 73; break;
                case 3 : dx = 87; break;
                default : dx = 121;
            }
            buf[i] ^= dx;
        }
        return new String(buf).intern();
    }
}
