/*
 * Creates a directory for a MKCOL request in a session's virtual file system. Both the target and
 * its parent path are resolved. A missing parent path or a parent that is not a directory gives
 * 409. An existing target gives 405 plus an allow header. Otherwise a permission check runs, the
 * directory is created and DirectoryCreateTask executes, answering 201. HandleException maps to
 * 403 and any other Throwable to 500.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.vfs.DirectoryCreateTask;
import com.elrorio.inet.vfs.MakeDirectoryPermissionCheck;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for the HTTP MKCOL method.
 * <p/>
 * MKCOL method creates a new collection resource at the location specified by the request URI.
 */
public class MkcolMsgHandler
    extends AbstractMessageHandler
    implements MkcolMsg.Handler {

    /**
     * Session attribute key that handle(BindEvent) stores MkcolMsg.class under.
     */
    private static final String attributeName = decodeString(decodeToChars(""));
    /**
     * Header name used to send the permitted methods with a 405 answer.
     */
    private static final String ALLOW_HEADER = decodeString(decodeToChars(""));


    public void handle(BindEvent event) {

        Session session = event.getSession();

        session.setAttribute(attributeName, MkcolMsg.class);
        session.bind(MkcolMsg.class, this);
    }


    public void handle(MkcolMsg msg) {

        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();

        try {
            String path = getRelativePath(request);
            String parent = getParentPath(path);

            Session session = msg.getSession();
            VirtualFile resource = resolvePath(path, session);
            VirtualFile parentResource = resolvePath(parent, session);

            // Answers 409 when there is no parent path or the parent is not a directory, for
            // example when a folder is requested inside a folder that does not exist.
            if (parent == null || !parentResource.isDirectory()) {

                sendError(response, HttpServletResponse.SC_CONFLICT);

            } else {

                if (!resource.exists()) {
                    createDirectory(resource, session);
                    response.setStatus(HttpServletResponse.SC_CREATED);
                } else {
                    // Any existing resource, file or folder, is refused with 405; the header lists
                    // whatever getAllowedMethods returns for it.
                    String allow = getAllowedMethods(resource);
                    response.addHeader(ALLOW_HEADER, allow);
                    sendError(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                }
            }
        } catch (HandleException e) {
            // HandleException becomes 403; IOException and every other Throwable fall to the next
            // catch and become 500.
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Marks the message handled on every path, including the 409 and 405 answers.
            msg.setHandled();
        }
    }

    private void createDirectory(VirtualFile file, Session session)
            throws IOException, HandleException, PermissionException {

        // The permission check comes first, so a refusal stops the method before anything is
        // created on disk.
        new MakeDirectoryPermissionCheck(session, getAccount(session), file).check();

        file.createDirectory();

        // Runs only after createDirectory returns without throwing; the boolean argument is passed
        // as true.
        new DirectoryCreateTask(session,
                getAccount(session),
                file,
                true).execute();
    }

    // Decodes the obfuscated string constants.
    private static char[] decodeToChars(String str) {
        // A one-character input has its char XORed with 0x3b; any other length is returned
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    private static String decodeString(char[] buf) {
        // Each char is XORed in place with a key chosen by index mod 5, then the string is
        // interned.
        for (int i = 0, len = buf.length; i < len; i++) {
            int dx;
            switch (i % 5) {
                case 0 : dx = 0x04; break;
                case 1 : dx = 0x06; break;
                case 2 : dx = 0x1C; break;
                case 3 : dx = 0x10; break;
                default : dx = 0x3B;
            }
            buf[i] ^= dx;
        }
        return new String(buf).intern();
    }
}
