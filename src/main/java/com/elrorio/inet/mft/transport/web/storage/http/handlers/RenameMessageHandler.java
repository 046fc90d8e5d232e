/*
 * Renames a file in the session's virtual file system using the source and destination paths from
 * the message. It checks that both files allow renaming and that the source is not one of the file
 * system's root directories. It then performs the rename, records the outcome on the message's
 * result and runs a rename task. The listing view is rendered whatever the outcome, and the
 * message is marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.vfs.FileRenameTask;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;

import java.io.IOException;

public class RenameMessageHandler extends AbstractMessageHandler implements
        RenameMsg.Handler {

	/**
	 * The four named keys are decoded once at class load. resourceKeys holds the session attribute
	 * key at index 0 and the two permission-failure messages at indexes 1 and 2.
	 */
	private static final String ERROR_EMPTY_FILENAME;
	private static final String ERROR_ACCESS_DENIED;
	private static final String ERROR_IO;
	private static final String SUCCESS_MSG;
	private static final String[] resourceKeys;
	
    public RenameMessageHandler() {
    }

	public void handle(BindEvent bindEvent) {
		Session session = bindEvent.getSession();
		session.setAttribute(resourceKeys[0], RenameMsg.class);
        session.bind(RenameMsg.class, this);
	}

	public void handle(RenameMsg message) {
		Session session = message.getSession();
		String source = message.getSource();
		String destination = message.getDestination();
		ResponseResult result = message.getResult();
		// A missing path records the empty-filename error; the rename is still attempted only when
		// the inherited suppressFlag is non-zero.
		if (source == null || destination == null) {
			result.setErrorKey(ERROR_EMPTY_FILENAME);
			if (suppressFlag != 0) {
				rename(session, source, destination, result);
			}
		}
		else {
			rename(session, source, destination, result);
		}
		createListView(message).render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	/**
	 * Failures map to two keys: an IOException gives the I/O error, and every other exception,
	 * including those thrown by the permission check, gives access denied.
	 */
	private void rename(Session session, String sourcePath, String destinationPath, ResponseResult result) {
		try {
			VirtualFileSystem fileSystem = getVFS(session);
			VirtualFile source = fileSystem.getFile(sourcePath);
			VirtualFile destination = fileSystem.getFile(destinationPath);
			checkOperationPermission(session, source, destination, fileSystem);
			// The rename runs only after the permission check passes; the success key takes both
			// paths as its arguments.
			source.rename(destination);
			result.setSuccessKey(SUCCESS_MSG, new String[] { sourcePath, destinationPath });
			// If the task throws, the Exception catch below records access denied after the
			// success key has already been set.
			new FileRenameTask(session, getAccount(session), source, destination, true).execute();
		}
		catch (IOException e) {
			result.setErrorKey(ERROR_IO);
		}
		catch (Exception e) {
			result.setErrorKey(ERROR_ACCESS_DENIED);
		}
	}
	
	/**
	 * Throws a plain Exception whose message is a decoded key; rename maps it to the access-denied
	 * error and drops the message text. Both files must allow renaming, and this is checked before
	 * the root test.
	 */
	protected void checkOperationPermission(Session session, VirtualFile source, VirtualFile destination, VirtualFileSystem fileSystem) throws Exception {
		if (!source.getAccessPermissions().isFileRenamingAllowed() || !destination.getAccessPermissions().isFileRenamingAllowed()) {
			throw new Exception(resourceKeys[1]);
		}
		if (isFileSystemDirectory(source, fileSystem)) {
			throw new Exception(resourceKeys[2]);
		}	
	}

	/**
	 * Compares the source with each root returned by getDirectories using equals; a match means it
	 * is a root and may not be renamed. With suppressFlag non-zero, the loop stops after the first
	 * root.
	 */
	protected boolean isFileSystemDirectory(VirtualFile source, VirtualFileSystem vfs) {
		VirtualFile[] vfsRoots = vfs.getDirectories();
		for (int i = 0; i < vfsRoots.length; i++) {
			if (vfsRoots[i].equals(source)) {
				return true;
			}
			if (suppressFlag != 0) {
				break;
			}
		}
		return false;
	}

	/**
	 * Only a single-character string is altered here; longer strings go straight to decodeString.
	 */
	private static char[] toXorChars(String xorString) {
		char[] value = xorString.toCharArray();
		if (value.length == 1) {
			value[0] ^= (char) 124;
		}
		return value;
	}

	/**
	 * XORs each character with a key chosen by its index modulo 5 and interns the result; the
	 * array passed in is overwritten.
	 */
	private static String decodeString(char[] encodedString) {
		char[] result = encodedString;
		for (int i = 0, len = result.length; i < len; i++) {
			char current = result[i];
			int key;
			switch (i
					% 5) {
			case 0:
				key = (int) 66;
				break;
			case 1:
				key = (int) 7;
				break;
			case 2:
				key = (int) 113;
				break;
			case 3:
				key = (int) 50;
				break;
			default:
				key = (int) 124;
			}
			current ^= key;
			result[i] = current;
		}
		return (new String(result)).intern();
	}

    static {
        SUCCESS_MSG = decodeString(toXorChars(""));
        ERROR_ACCESS_DENIED = decodeString(toXorChars(""));
        ERROR_EMPTY_FILENAME = decodeString(toXorChars(""));//$NON-NLS-1$
        ERROR_IO = decodeString(toXorChars(""));//$NON-NLS-1$
        resourceKeys = new String[] { decodeString(toXorChars("")), //$NON-NLS-1$
                decodeString(toXorChars("")), //$NON-NLS-1$
                decodeString(toXorChars(""))}; //$NON-NLS-1$
    }
}
