/*
 * Creates a directory from a make-directory message. It first checks that a path was supplied,
 * then resolves the path in the session's virtual file system, runs a permission check, creates
 * the directory and runs a directory-create task. Each outcome is written as a success or error
 * key on the message's result. The listing view is rendered afterwards whatever the outcome, so
 * the user sees the current directory along with the message.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg;
import com.elrorio.inet.Session;
import com.elrorio.inet.BindEvent;
import com.elrorio.inet.vfs.MakeDirectoryPermissionCheck;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.DirectoryCreateTask;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

public class MakeDirMessageHandler extends AbstractMessageHandler implements MakeDirMsg.Handler {

    /**
     * Five keys decoded at class load: 0 generic failure, 1 success, 2 permission denied, 3
     * missing path, 4 session attribute for the message class.
     */
    private static final String[] resourceKeys;

    public MakeDirMessageHandler() {
    }

	public void handle(BindEvent bindEvent) {
		Session session = bindEvent.getSession();
		session.setAttribute(resourceKeys[4], MakeDirMsg.class);
		session.bind(MakeDirMsg.class, this);
	}

	public void handle(MakeDirMsg message) {
		ResponseResult result = message.getResult();
		// Validation only records an error key on the shared result; the isSuccess check that
		// follows decides whether creation runs.
		validate(message, result);
		if (result.isSuccess()) {
			makeDirectory(message.getSession(), message.getPath(), result);
		}
		createListView(message).render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	private void validate(MakeDirMsg message, ResponseResult result) {
		// A path rejected by StringTools.isValidString sets the missing-path error key; nothing is
		// thrown.
		if (!StringTools.isValidString(message.getPath())) {
			result.setErrorKey(resourceKeys[3]);
		}
	}

	private void makeDirectory(Session session, String name, ResponseResult result) {
		try {
			VirtualFile file = getVFS(session).getFile(name);

			// The check throws PermissionException before createDirectory, so a refused request
			// never reaches the file system call.
			checkOperationPermission(session, file);
			file.createDirectory();
			result.setSuccessKey(resourceKeys[1], file.getPath());
			// The task runs only after the directory exists and the success key is set; if it
			// throws, the Throwable catch below also sets the generic error key even though the
			// directory was created.
			new DirectoryCreateTask(session, getAccount(session), file, true).execute();
		} catch (PermissionException e) {
			result.setErrorKey(resourceKeys[2]);
		} catch (Throwable e) {
			result.setErrorKey(resourceKeys[0]);
		}
	}

    /**
     * Protected, so subclasses can change the rule; the default delegates to
     * MakeDirectoryPermissionCheck for the session's account and the target file.
     */
    protected void checkOperationPermission(Session session, VirtualFile file) throws PermissionException {
        new MakeDirectoryPermissionCheck(session, getAccount(session), file).check();
    }
    
	private static char[] toXorChars(String xorString) {
		char[] value = xorString.toCharArray();
		if (value.length == 1) {
			value[0] ^= (char) 80;
		}
		return value;
	}

	private static String decodeString(char[] encodedString) {
		char[] result = encodedString;
		for (int i = 0, len = result.length; i < len; i++) {
			char current = result[i];
			int key;
			switch (i
					% 5) {
			case 0:
				key = (int) 10;
				break;
			case 1:
				key = (int) 119;
				break;
			case 2:
				key = (int) 47;
				break;
			case 3:
				key = (int) 73;
				break;
			default:
				key = (int) 80;
			}
			current ^= key;
			result[i] = current;
		}
		return (new String(result)).intern();
	}

    static {
        resourceKeys = new String[] { decodeString(toXorChars("")), //$NON-NLS-1$
                decodeString(toXorChars("")), decodeString(toXorChars("")), //$NON-NLS-1$
                decodeString(toXorChars("")), //$NON-NLS-1$
                decodeString(toXorChars(""))}; //$NON-NLS-1$
    }

}
