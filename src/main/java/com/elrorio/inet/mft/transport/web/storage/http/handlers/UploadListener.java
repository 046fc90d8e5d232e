/*
 * Follows one upload as the TransferListener that a Responder reports to. Each progress callback
 * copies the byte count into the shared UploadProgressToken and checks it against the session's
 * transfer limits. The completion callback records the outcome, and the caller reads it through
 * isSuccess and getError once the transfer returns.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.TransferLimits;
import com.elrorio.inet.Session;
import com.elrorio.inet.protocol.Responder;
import com.elrorio.inet.protocol.TransferException;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.inet.mft.transport.web.WebSessionParameters;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ErrorEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

import java.io.IOException;

public class UploadListener
	implements TransferListener {

	private final Session session;
	private final TransferLimits limits;
	private final Account account;
	private final VirtualFile file;
	private UploadProgressToken token;
	private Throwable error;

	/**
	 * Every argument must be non-null. The transfer limits are read from the session once, here,
	 * and not on each callback.
	 */
	public UploadListener(
		Session session,
		Account account,
		VirtualFile file,
		UploadProgressToken token)
		throws IOException {
		Assert.notNull(session);
		this.session = session;
		this.limits = WebSessionParameters.getTransferLimits(this.session);
		Assert.notNull(account);
		this.account = account;
		Assert.notNull(file);
		this.file = file;
		Assert.notNull(token);
		this.token = token;
	}

	/**
	 * Reports the token's bytes-read counter, not the copied count that this listener writes.
	 */
	public long getTotalBytes() {
		return token.getBytesRead();
	}

	public Throwable getError() {
		return error;
	}

	public boolean isSuccess() {
		return error == null;
	}

	public void dataTransferred(
		Responder responder,
		long totalRead,
		long totalTransferred)
		throws TransferException {
		// The token is updated before the limit check, so progress shows the count that led to a
		// rejection.
		token.setBytesCopied(totalTransferred);
		try {
			limits.checkUploadBytes(totalTransferred);
		}
		catch (Exception e) {
			// A failure of any type in the limit check reaches the responder as a
			// TransferException.
			throw new TransferException();
		}
	}

	public void transferCompleted(
		Responder responder,
		long totalTransferred,
		Throwable error) {
		// The upload is counted for the session whether or not it failed.
		WebSessionParameters.fileUploaded(session);
		token.setBytesCopied(totalTransferred);
		token.setComplete();
		// A null error means success. ErrorEvent2 is fired only when an error was passed in.
		this.error = error;
		if (error != null) {
			new ErrorEvent2(session, account, file).fire();
		}
	}

}
