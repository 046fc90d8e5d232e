package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryListingEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;

public class FileInfoBatchSource extends BatchSource {

	private static final int BATCH_SIZE = 10;

	private final Account account;

	private final VirtualFile file;

	private final FileInfo[] files;

	private int index;

	public FileInfoBatchSource(final Session session, final Account account, final FileInfo[] files, final VirtualFile file) throws IOException {
		super(session);

		Assert.notNull(account);
		this.account = account;
		Assert.notNull(file);
		this.file = file;
		Assert.notNull(files);
		this.files = files;
		index = 0;
	}

	public FileInfo[] nextBatch() {
		final int n = files.length - index;
		if (n != 0) {
			final FileInfo[] ret = new FileInfo[n < BATCH_SIZE ? n : BATCH_SIZE];
			System.arraycopy(files, index, ret, 0, ret.length);
			index += ret.length; 
			return ret;
		}
		
		return null;
	}

	@Override
	public void finish() {
		super.finish();
		new DirectoryListingEvent(session, account, file, true).fire();
	}

}
