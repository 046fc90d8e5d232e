/*
 * Renames files and folders for MOVE requests. The source comes from the request path and the
 * target from getDestinationPath. A missing destination gives 400, and a destination equal to the
 * source gives 403. Both paths are looked up in the session's VFS. Renaming must then be allowed
 * by both files' access permissions, and the source must not be one of the VFS's listed
 * directories, before srcFile.rename runs and answers 204. IOException from that step gives 500,
 * other failures there give 403, and anything thrown earlier gives 500.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for the HTTP MOVE method, applied to files or folders.
 */
public class MoveMsgHandler
    extends AbstractMessageHandler
    implements MoveMsg.Handler {

    /**
     * Index 0 is the session attribute key for MoveMsg; indexes 1 and 2 are the messages for the
     * two refusals in checkOperationPermission.
     */
    private static final String[] lookupStrings = new String[] {

            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),
            decodeString(decodeToChars("")),
    };


    public void handle(BindEvent event) {

        Session session = event.getSession();

        session.setAttribute(lookupStrings[0], MoveMsg.class);
        session.bind(MoveMsg.class, this);
    }

    public void handle(MoveMsg msg) {

        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();

        try {
            String relativePath = getRelativePath(request);
            String destinationPath = getDestinationPath(request);

            if (destinationPath == null) {
                sendError(response, HttpServletResponse.SC_BAD_REQUEST);
                // Returning inside the try still runs the finally block, so the message is marked
                // handled.
                return;
            }
            if (destinationPath.equals(relativePath)) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            Session session = msg.getSession();
            VirtualFileSystem vfs = getVFS(session);
            // Both files come straight from vfs.getFile, and neither is checked for existence
            // before the permission step.
            VirtualFile srcFile = vfs.getFile(relativePath);
            VirtualFile dstFile = vfs.getFile(destinationPath);

            try {
                checkOperationPermission(session, srcFile, dstFile, vfs);
                srcFile.rename(dstFile);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } catch (IOException e) {
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } catch (Exception e) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
            }

        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Both ends must allow renaming: a source that allows it and a destination that forbids it is
     * refused. Only the VFS's listed directories are protected here; unlike the delete handler,
     * the root directory is not checked.
     */
    protected void checkOperationPermission(Session session, VirtualFile source, VirtualFile dest,
                                            VirtualFileSystem vfs) throws Exception {

        if (!(source.getAccessPermissions().isFileRenamingAllowed() && dest.getAccessPermissions().isFileRenamingAllowed())) {
            throw new Exception(lookupStrings[1]);
        }
        if (isFileSystemDirectory(source, vfs)) {
            throw new Exception(lookupStrings[2]);
        }
    }

    protected boolean isFileSystemDirectory(VirtualFile resource, VirtualFileSystem fileSystem) {

        // Linear scan using equals; an empty directory list returns false.
        for (VirtualFile file : fileSystem.getDirectories()) {
            if (file.equals(resource)) {
                return true;
            }
        }
        return false;
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeToChars(String str) {
        // A one-character input has its char XORed with 0x56; any other length is returned
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String decodeString(char[] buf) {
        // Each char is XORed in place with a key chosen by index mod 5, then the string is
        // interned.
        for (int i = 0, len = buf.length; i < len; i++) {
            int dx;
            switch (i % 5) {
                case 0 : dx = 0x34; break;
                case 1 : dx = 0x73; break;
                case 2 : dx = 0x31; break;
                case 3 : dx = 0x33; break;
                default : dx = 0x56;
            }
            buf[i] ^= dx;
        }
        return new String(buf).intern();
    }
}
