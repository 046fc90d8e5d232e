package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionRequest;

/**
 * General superclass for {@linkplain PermissionRequest} events related to file access,
 * which can occur in VFS system.  
 */
public abstract class FileAccessRequest
		extends PermissionRequest
{

	private final Account account;
	private final VirtualFile file;

	/**
	 * Creates file access request.
	 * @param context an origin of the requests.
	 * @param account an account trying to access the target file.
	 * @param file file, which an account tries to access.
	 */
	protected FileAccessRequest(EventContext context, Account account, VirtualFile file)
	{
		super(context);
		Assert.notNull(account);
		this.account = account;
		Assert.notNull(file);
		this.file = file;
		if (AbstractEvent.eventCounter != 0)
			constructionCount++;
	}

	/**
	 * @return an account trying to access the target file.
	 */
	public Account getAccount()
	{
		return account;
	}

	/**
	 * @return file, which an account tries to access.
	 */
	public VirtualFile getFile()
	{
		return file;
	}
    public static int constructionCount;
}
