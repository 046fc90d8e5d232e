/*
 * Creates a directory in response to a content command. Binding registers this handler for
 * ContentCommand and attaches the shared guards. Each command's text is then resolved as a path
 * through the session's virtual file system, checked, created and answered with an indexed event
 * that carries the command id and a status code.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.DirectoryCreateTask;
import com.elrorio.inet.vfs.MakeDirectoryPermissionCheck;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class CreateDirectoryHandler extends AbstractAttributeHandler
        implements ContentCommandListener {

    /**
     * Shared by every session this handler is bound to; the same instances are attached on each
     * bind.
     */
    private static final EventHandler2[] handlers = {
        new ProtocolHandler2(),
        new ArgumentGuard(),
    };
    private static final String alreadyExistsMessage = decodeString(decodeChars(""));

    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(ContentCommand.class, this);
        attachAll(session, handlers);
    }

    public void onContentCommand(ContentCommand command) {
        Session session = command.getSession();

        try {
            VirtualFile dir = getVfsSession(session).getFile(command.getContentText());

            // An existing path is reported through a plain Exception, so it takes the
            // non-HandleException branch of sendError and gets status 4.
            if(dir.exists()) {
                throw new Exception(alreadyExistsMessage);
            }

            authorizeCreate(session, dir);

            dir.createDirectory();
            sendSuccess(session, command.getId());

            // Runs only after the directory has been created and success has been sent.
            new DirectoryCreateTask(session, getAccount(session), dir, true).execute();

        } catch(Throwable t) {
            sendError(session, command.getId(), t);

        } finally {
            // Marks the command handled on every path, including errors.
            command.setHandled();
        }
    }

    protected void authorizeCreate(Session session, VirtualFile newDir)
            throws PermissionException {
        new MakeDirectoryPermissionCheck(session, getAccount(session), newDir).check();
    }

    protected void sendSuccess(Session session, long contentIndex) {
        new IndexedEvent(session, contentIndex,
                0).send();
    }

    /**
     * Status 3 is sent for a HandleException and 4 for any other Throwable; success uses 0.
     */
    protected void sendError(Session session, long contentIndex, Throwable t) {
        if(t instanceof HandleException) {
            new IndexedEvent(session, contentIndex,
                    3).send();
        } else {
            new IndexedEvent(session, contentIndex,
                    4).send();
        }
    }

    private static char[] decodeChars(String s) {
        char[] buf = s.toCharArray();
        
        if (buf.length == 1) {
            buf[0] = (char)(buf[0] ^ '"');
        }
        
        return buf;
    }

    /**
     * XORs each char with a key chosen by its position modulo 5 and interns the result.
     */
    private static String decodeString(char[] buf) {
        int i = 0;
        int len = buf.length;
        while (i < len) {
            char key;
            switch (i % 5) {
                case 0: key = ' '; break;
                case 1: key = '|'; break;
                case 2: key = 'M'; break;
                case 3: key = 'b'; break;
                default: key = '"'; break;
            }
            buf[i] = (char)(buf[i] ^ key);
            i += 1;
        }
        
        return (new String(buf)).intern();
    }

}
