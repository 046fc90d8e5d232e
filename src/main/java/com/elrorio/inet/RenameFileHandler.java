/*
 * Handles a two-string request by taking its user and password fields as source and target paths
 * in the session's virtual file system, and renames source to target after permission checks. A
 * status reply follows the rename, and only then is a FileRenameTask executed. Any Throwable along
 * the way is turned into an error reply, and the request is marked handled in every case.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileRenameTask;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;

/**
 * The RenameFileHandler class renames a file in the virtual file system
 * on request and sends a status reply.
 *
 */
public class RenameFileHandler extends AbstractAttributeHandler
	implements PairRequestVisitor {

    private static final String[] messages = {
    	decodeString(decodeChars("")),
    	decodeString(decodeChars(""))
    };

	private static final EventHandler2[] handlers
		= new EventHandler2[] {new PrimaryTask(), new ArgumentGuard()};

	public void handle(BindEvent event) {
		Session session = event.getSession();
		session.bind(LoginRequest.class, this);
		attachAll(session, handlers);
	}

	public void visit(LoginRequest event) {
		Session session = event.getSession();
		try {
			VirtualFileSystem vfs = getVfsSession(session);
			VirtualFile source = vfs.getFile(event.getUser());
			VirtualFile target = vfs.getFile(event.getPassword());
			// Checks run before rename, so a refused request never reaches the rename call.
			checkRenameAllowed(session, source, target, vfs);
			source.rename(target);
			replyOk(session, event.getId());
			new FileRenameTask(
				session,
				getAccount(session),
				source, target, true).execute();
		} catch (Throwable e) {
			replyError(session, event.getId(), e);
		} finally {
			event.setHandled();
		}
	}

	protected void checkRenameAllowed(Session sesssion,
		VirtualFile source, VirtualFile target, VirtualFileSystem vfs)
		throws Exception {
		// Both ends must allow renaming. Failing this throws a plain Exception, which replyError
		// maps to status 4, not 3.
		if (!source.getAccessPermissions().isFileRenamingAllowed()
			|| !target.getAccessPermissions().isFileRenamingAllowed()) {
			throw new Exception(messages[1]);
		}
		// The source is refused when it equals, by equals, any entry that getDirectories returns.
		if (containsFile(source, vfs)) {
			throw new Exception(messages[0]);
		}
	}

	protected boolean containsFile(VirtualFile file, VirtualFileSystem vfs) {
		VirtualFile[] files = vfs.getDirectories();
		for (int i = 0; i < files.length; ++i) {
			if (files[i].equals(file)) return true;
		}
	    return false;
	}

	protected void replyOk(Session session, long id) {
		new IndexedEvent(
			session, id, 0).send();
	}

	protected void replyError(Session session, long id, Throwable e) {
		// SecurityException yields status 3 and every other Throwable status 4; replyOk sends 0.
		if (e instanceof SecurityException) {
			new IndexedEvent(session, id, 3).send();
		} else {
			new IndexedEvent(
				session, id, 4).send();
		}
	}

        // Reverses the XOR masking of the string constants
        private static char[] decodeChars(String s) {
                 char[] chars = s.toCharArray();
                 if (chars.length == 1) chars[0] ^= 13;
                 return chars;
         }
        private static String decodeString(char[] c) {
                 for (int x = 0, len = c.length; x < len; x++) {
                          c[x] ^= x % 5 == 0 ? 56 : x % 5 == 1 ? 36 : x % 5 == 2 ? 23 : x % 5 == 3 ? 16 : 13;
            }
		return new String(c).intern();
	}
	
}
