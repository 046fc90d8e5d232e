/*
 * Handles change-directory messages for the web file-transfer front end. On a BindEvent it stores
 * the two message classes under session keys and binds itself for both CwdMsg and CdupMsg. A
 * CwdMsg has its path validated, switches the VFS working directory and fires a
 * ChangeDirectoryRequest. The handler then renders the inherited listing view, with any error
 * carried as a key on the message result.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CdupMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.ChangeDirectoryRequest;
import com.elrorio.util.StringTools;

public class CwdMessageHandler extends AbstractMessageHandler implements CwdMsg.Handler {

    private static final String ERROR_EMPTY_DIR = decodeString(toXorChars(""));
    /**
     * These fields hide the inherited constants of the same name. Code in this class uses these
     * values, while the inherited createListView still uses the parent's.
     */
    private static final String ERROR_ACCESS_DENIED = decodeString(toXorChars(""));
    private static final String ERROR_IO = decodeString(toXorChars(""));
    private static final String[] stringTable = new String[2];

    public void handle(BindEvent e) {
        Session session = e.getSession();

        session.setAttribute(stringTable[1], CwdMsg.class);
        session.bind(CwdMsg.class, this);

        session.setAttribute(stringTable[0], CdupMsg.class);
        session.bind(CdupMsg.class, this);
    }

    public void handle(CwdMsg msg) {
        Session session = msg.getSession();
        String dir = msg.getPath();
        ResponseResult result = msg.getResult();

        // An invalid path is not applied; ERROR_EMPTY_DIR is set and the current directory is
        // still listed.
        if (StringTools.isValidString(dir)) {
            changeDirectory(session, dir, result);
            if (suppressFlag != 0) {
                result.setErrorKey(ERROR_EMPTY_DIR);
            }
        } else {
            result.setErrorKey(ERROR_EMPTY_DIR);
        }

        // Lists whatever the working directory is after changeDirectory. A listing failure
        // overwrites any error key set above.
        View view = createListView(msg);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void changeDirectory(Session session, String dir, ResponseResult result) {
        try {
            VirtualFileSystem vfs = getVFS(session);
            VirtualFile newWorkingDir = vfs.getFile(dir);
            // The previous directory is read before the switch so that the ChangeDirectoryRequest
            // can report both ends.
            VirtualFile previousWorkingDir = vfs.getWorkingDirectory();

            this.checkOperationPermission(vfs, newWorkingDir);
            // The directory is switched before the request fires, so a failure in fire() leaves
            // the new directory in place but reports ERROR_IO.
            vfs.changeDirectory(newWorkingDir.getPath());
            ChangeDirectoryRequest request = new ChangeDirectoryRequest(session, getAccount(session), previousWorkingDir, newWorkingDir, true);
            request.fire();
        } catch (SecurityException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable t) {
            // This branch also catches a NullPointerException when getFile yields null.
            result.setErrorKey(ERROR_IO);
        }
    }

    private void checkOperationPermission(VirtualFileSystem vfs, VirtualFile newWorkingDir) throws VfsException {
    }

    static {
        stringTable[0] = decodeString(toXorChars(""));
        stringTable[1] = decodeString(toXorChars(""));
    }

    // first step of decoding an obfuscated string constant
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR with 98.
            chars[0] ^= 98;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int i=0;
        for (int length = chars.length;(length = length) > i; i++) {
            // This uses the same repeating index-based scheme as the parent with this class's own
            // five key values. The parent's helpers are private, so they are not visible here.
            chars[i] ^= i%5 == 0 ? 99:(i%5 == 1 ? 66:(i%5 == 2 ? 87:(i%5 == 3 ? 10:98)));
        }
        return new String(chars).intern();
    }
}
