package com.elrorio.inet;

import com.elrorio.inet.ftp4.SessionAttributes;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadRequest;
import com.elrorio.inet.vfs.StartDownloadTask;
import com.elrorio.inet.vfs.UploadEvent;
import com.elrorio.inet.vfs.UploadStartedEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

public class FileUploadHandler extends AbstractAttributeHandler implements FileDataRequestHandler {

	public void handle(final BindEvent event) {
		final Session session = event.getSession();
		session.bind(FileDataRequest.class, this);
		attachAll(session, handlers);
	}

	public void handleRequest(final FileDataRequest event) {
		final Session session = event.getSession();
		try {
			final VirtualFile file = getVfsSession(session).getFile(event.getDataString());
			
			if (!file.isDirectory()) {
				final VirtualFileStream stream = buildResult(event, file);
		
				byte[] data = ListingEncoder.createHandle(session, stream);
		
				sendFileData(session, event.getId(), data);

			}
			else {
				sendError(session, event.getId(), (Throwable)null);
			}
		} catch (final Throwable t) {
			// handle errors
			sendError(session, event.getId(), t);
		}
		finally {
			event.setHandled();
		}
	}

	/**
	 * Checks the open flags, authorizes the access and opens the file.
	 */
	protected VirtualFileStream buildResult(final FileDataRequest event, final VirtualFile file)
	throws IOException, HandleException, PermissionException {

		final Session session = event.getSession();
		final Account account = getAccount(session);
		
		final boolean exists = file.exists();

		if (exists && event.isFlag32Set()) {
			throw new IOException();
		}
		
		if (exists && event.isFlag16Set()) {
			authorizeRead(session, account, file);

			truncateFile(file);
		}
	
		VirtualFileStream vfs;
		
		if (event.isFlag1Set()) {
			authorizeWrite(session, account, file);

			vfs = VirtualFileStream.open(session, account, file);

			new StartDownloadTask(session, account, file).execute();

		} else if (event.isFlag2Set()) {
			authorizeRead(session, account, file);

			vfs = VirtualFileStream.openAppend(session, account, file, event.isFlag4Set());

			new UploadStartedEvent(session, account, file).fire();

		} else {
			throw new IOException();
		}
		
		return vfs;
	}

	protected void truncateFile(final VirtualFile file) throws IOException {
		IOTools.close(file.getOutputStream(0L));
	}

	protected void createEmptyFile(final VirtualFile file) throws IOException {
		IOTools.close(file.getOutputStream(0L));
	}

	protected void authorizeWrite(final Session session, final Account account, final VirtualFile file)
	throws PermissionException {
		
		try {
			ListingEncoder.getLimits(session).checkDownload(file, SessionAttributes.getFailureCount(session));
			session.post(new DownloadRequest(account, file));
		}
		catch (final Exception e) {
			throw new PermissionException(e);
		}
		
	}

	protected void authorizeRead(final Session session, final Account account, final VirtualFile file)
	throws PermissionException {

		try {
			ListingEncoder.getLimits(session).checkUpload(file, SessionAttributes.getRequestCount(session));
			session.post(new UploadEvent(account, file));
		}
		catch (final Exception e) {
			throw new PermissionException(e);
		}

	}

	protected void sendFileData(final Session session, final long commandId, final byte[] data) {
		new BinaryEvent2(session, commandId, data).send();
	}

	protected void sendError(final Session session, final long commandId, final Throwable t) {
		if (t instanceof PermissionException || t instanceof HandleException) {
			new IndexedEvent(session, commandId, 3).send();
		}
		else {
			new IndexedEvent(session, commandId, 4).send();
		}
	}

	private static final EventHandler2[] handlers = new EventHandler2[] {
		new CommandPlugin(), new ChannelPlugin(), new ArgumentGuard()};

}
