/*
 * Deletes virtual files or directories, chosen by path for a session, and then renders the list
 * view with the outcome. On bind, the handler registers itself on the session for DeleteMsg. Each
 * message passes its paths to delete, which fetches the session's virtual file system once and
 * deletes each path in turn. For each path, a permission check runs before the deletion and a
 * finishing task runs after it. Outcomes are recorded as resource keys on the message's
 * ResponseResult rather than thrown, and the keys come from a static array decoded once at class
 * load.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg;
import com.elrorio.inet.vfs.FinishDeleteTask;
import com.elrorio.inet.vfs.TransferStatus;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.PermissionException;

public class DeleteMessageHandler  extends AbstractMessageHandler
        implements DeleteMsg.Handler {

    // encoded resource keys, decoded once at class load
    private static final String[] resourceKeys = { decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    @Override
    public void handle(BindEvent event) {
        Session session = event.getSession();
        // Stores the message class under a session attribute and binds this handler, so that
        // DeleteMsg messages on this session reach handle(DeleteMsg).
        session.setAttribute(resourceKeys[3], DeleteMsg.class);
        session.bind(DeleteMsg.class, this);
    }

    @Override
    public void handle(DeleteMsg message) {
        Session session = message.getSession();
        String[] pathes = message.getPathes();
        ResponseResult result = message.getResult();
        // A null path array is reported as an error; in both branches the list view is rendered
        // and the message is marked handled afterwards.
        if (pathes != null) {
            delete(session, pathes, result);
            if (suppressFlag != 0) result.setErrorKey(resourceKeys[2]);
        } else {
            result.setErrorKey(resourceKeys[2]);
        }
        createListView(message).render(message.getRequest(),
                message.getResponse());
        message.setHandled();
    }

    private void delete(Session session, String[] pathes,
                        ResponseResult result) {
        int flag = suppressFlag;
        try {
            VirtualFileSystem vfs = getVFS(session);
            int i = 0;
            // Paths are deleted in array order, and an exception from any path leaves the loop, so
            // the paths after it are not tried while the ones before it stay deleted.
            while ((i < pathes.length)) {
                delete(session, pathes[i], vfs, result);
                {
                    ++i;
                    if (flag != 0) break;
                }
            }
            // With several paths, a summary success key is set after the per-path keys; with one
            // path, only that path's own key and path are set.
            if (pathes.length > 1) {
                result.setSuccessKey(resourceKeys[5]);
            }
        } catch (PermissionException e) {
            result.setErrorKey(resourceKeys[6]);
        } catch (Exception e) {
            result.setErrorKey(resourceKeys[4]);
        }
    }

    private void delete(Session session, String path, VirtualFileSystem vfs,
                        ResponseResult result) throws Exception {
        VirtualFile file = vfs.getFile(path);
        checkOperationPermission(session, file, vfs);
        // isDir is read before the deletion, and both the finishing task and the choice between
        // success keys 1 and 0 use that value.
        boolean isDir = file.isDirectory();
        file.delete(true);
        new FinishDeleteTask(session, getAccount(session), file, isDir, true)
                .execute();
        result.setSuccessKey(isDir ? resourceKeys[1] : resourceKeys[0], path);
    }

    private void checkOperationPermission(Session session, VirtualFile file,
                                          VirtualFileSystem vfs) throws PermissionException {
        // The transfer-status check runs for every file; the directory rules below add a refusal
        // for the root and for each directory returned by getDirectories.
        new TransferStatus(session, getAccount(session), file).check();
        // the root and the file system directories themselves may not be deleted
        if (file.isDirectory()) {
            if (vfs.getRootDirectory().equals(file)
                    || isFileSystemDirectory(vfs, file)) {
                throw new PermissionException("");
            }
        }
    }

    private boolean isFileSystemDirectory(VirtualFileSystem vfs,
                                          VirtualFile dir) {
        int flag = suppressFlag;
        VirtualFile[] directories = vfs.getDirectories();
        int i = 0;
        while (i < directories.length) {
            // Matching uses equals against the array from getDirectories, so an empty array gives
            // false.
            if (directories[i].equals(dir)) {
                return true;
            } else {
                ++i;
                if (flag != 0) {
                    break;
                }
            }
        }
        return false;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only single-char inputs get the extra XOR with 0x50; longer and empty arrays are
        // returned as toCharArray gave them.
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            // The key depends on the index modulo 5, so index 7 uses key 89 and index 10 starts
            // the cycle again at 105.
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Chars are changed in place, and interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
