package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.ConnectEvent;
import com.elrorio.inet.mft.DefaultRecordFormat;
import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.IndexedRequest;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.ReportRecordQuery;
import com.elrorio.inet.mft.TransferStatus;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainEventListener;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * A listener that writes audit activity to text files.
 */
public final class FileLogHandler
	extends AbstractAuditEventLogger 
	implements DomainEventListener, ConnectEvent, TransferStatus
{
	private final RecordFormat formatter;
	private final LogEntry rotationPolicy;
	private File currentFile;
	private OutputStream outputStream;
	
	private static final String[] messages = {
		decodeString(unmaskChars("")),
		decodeString(unmaskChars("")),
		decodeString(unmaskChars("")),
		decodeString(unmaskChars("")),
		decodeString(unmaskChars("")),
		decodeString(unmaskChars("")),
		decodeString(unmaskChars(""))
	};
	
	public FileLogHandler(
		com.elrorio.inet.mft.common.Domain domain,
		AuditSource log)
	throws IOException {
		super(domain, log.isActive());
		this.formatter = log.getRecord();
        Assert.notNull(formatter);
		this.rotationPolicy = log.getEntry();
        Assert.notNull(rotationPolicy);
		this.currentFile = rotationPolicy.newFile();
		ensureLogDirectory();
		openOutputStream();
		logger.log(Level.INFO, messages[2] + this.domain);
		bindEvents();
		if (AuditFlags.mode != 0) {
			AbstractEvent.counter++;
		}
	}

	public boolean isStarted() {
		return false;
	}
	
	public void dispose()
	{}
	
	public String getLogDirectory() {
		return currentFile.getParentFile().getAbsolutePath();
	}
	
	public void writeConfig(
		AuditListener config)
	{	config.setRecordFormat(formatter);
		config.setRotationPolicy(rotationPolicy);
	}

	public void handle(
		DomainDestroyedEvent event)
	{	if (domain == event.getDomain()) {
			destroy();
		}
	}
	
	public synchronized void handleLogRequest(
		IndexedRequest request)
	{	try {
			if (rotationPolicy.isRolledOver(currentFile)) {
				rotate();
			}
            request.setName(new String(FileTools.getTail(
				currentFile.getAbsolutePath(),
				request.getIndex(),
				RecordFormat.RECORD_DELIMITER), messages[3]));
		} catch (Exception ex) {
			logger.log(Level.WARNING, messages[4] + currentFile.getAbsolutePath(), ex);
		}
	}
	
	public synchronized void handleExportRequest(
		ReportRecordQuery request)
	{	File[] archives = findArchives(request.getStartDate(), request.getEndDate());
		request.setIterator(new SequentialFileReader(new DefaultRecordFormat(), archives));
	}

	public void destroy() {
		super.destroy();
		IOTools.close(outputStream);
	}

	public String toString() {
		return messages[0] + currentFile.getParent() + messages[1];
	}
	
	protected synchronized void bindEvents() {
		super.bindEvents();
		domain.bind(IndexedRequest.class, this);
		domain.bind(ReportRecordQuery.class, this);
		EventContext enclosedContext = domain.getEnclosedContext();
		if (enclosedContext != null) {
			enclosedContext.bind(DomainDestroyedEvent.class, this);
		}
	}
	
	protected synchronized void unbindEvents() {
		domain.unbind(IndexedRequest.class, this);
		domain.unbind(ReportRecordQuery.class, this);
		EventContext enclosedContext = domain.getEnclosedContext();
		if (enclosedContext != null) {
			enclosedContext.unbind(DomainDestroyedEvent.class, this);
		}
		super.unbindEvents();
	}

	protected synchronized void publish(
		FileMetadata record)
	{	try {
			formatter.write(record, outputStream);
			outputStream.flush();
			new LogUpdatedEvent(domain, record).fire();
			if (rotationPolicy.isRolledOver(currentFile)) {
				rotate();
			}
		} catch (IOException ex) {
			IOTools.close(outputStream);
			logger.log(Level.WARNING, messages[5] + currentFile.getAbsolutePath(), ex);
		}
	}

	/**
	 * Creates the directory containing the current file, if it does not already exist.
	 */
	private void ensureLogDirectory() {
		File parent = currentFile.getParentFile();
		if (!parent.exists()) {
			boolean created = parent.mkdirs();
            Assert.isTrue(created, messages[6] + parent.getAbsolutePath());
		}
	}
	
	/**
	 * Open the output stream and writes the prologue to the stream if it a brand new file.
	 */
	private void openOutputStream()
	throws IOException {
		outputStream = new BufferedOutputStream(new FileOutputStream(currentFile, true));
		// We need to check the file length, since we don't want to rewrite the prologue if it already exists.
		if (currentFile.length() == 0) {
			formatter.writeHeader(outputStream);
			outputStream.flush();
		}
	}

	/**
	 * Rotate the log file.
	 * Closes the current stream,
	 * takes the next file from the rotation policy,
	 * moves an existing file at that path aside under a temporary name (or deletes it),
	 * reopens the stream.
	 * @throws IOException If a file I/O exception occurs
	 */
	private synchronized void rotate()
	throws IOException {
		IOTools.close(outputStream);
		String oldPath = currentFile.getAbsolutePath();
		currentFile = rotationPolicy.newFile();
		if (currentFile.exists()) {
			File backup = File.createTempFile(currentFile.getName(), currentFile.getName(), currentFile.getParentFile());
			backup.delete();
			boolean renamed = currentFile.renameTo(backup);
			if (!renamed) {
				currentFile.delete();
			}
		}
		openOutputStream();
		new LogRotatedEvent(domain, oldPath, currentFile.getAbsolutePath()).fire();
	}
	
	private File[] findArchives(
		Date start,
		Date end)
	{	int mode = AuditFlags.mode;
		String[] names = currentFile.getParentFile().list(new LogFileFilter(null));
		List l = new ArrayList();
		for (int i = 0; i < names.length; ++i) {
			try {
				ArchivedLogFile log = new ArchivedLogFile(new File(currentFile.getParent(), names[i]), formatter);
				l.add(log);
			} catch (Throwable ex) {
				// Skip files that cannot be read
			}
			if (mode != 0) {
				break;
			}
		}
		l = filterStartedBy(end, filterEndedAfter(start, l));
		File[] files = toFiles(l);
		return files;
	}
	
	private List filterStartedBy(
		Date start,
		List l)
	{	int mode = AuditFlags.mode;
		if (start == null) {
			return l;
		}
		List filtered = new ArrayList();
		for (int i = 0, max = l.size(); i < max; ++i) {
			ArchivedLogFile log = (ArchivedLogFile)l.get(i);
			if (log.startsAtOrBefore(start)) {
				filtered.add(log);
			}
			if (mode != 0) {
				break;
			}
		}
		return filtered;
	}
	
	private List filterEndedAfter(
		Date end,
		List l)
	{	int mode = AuditFlags.mode;
		if (end == null) {
			return l;
		}
		List filtered = new ArrayList();
		for (int i = 0, max = l.size(); i < max; ++i) {
			ArchivedLogFile log = (ArchivedLogFile)l.get(i);
			if (log.endsAtOrAfter(end)) {
				filtered.add(log);
			}
			if (mode != 0) {
				break;
			}
		}
		return filtered;
	}
	
	private File[] toFiles(
		List l)
	{	int mode = AuditFlags.mode;
		File[] files = new File[l.size()];
		for (int i = 0; i < files.length; ++i) {
			files[i] = ((ArchivedLogFile)l.get(i)).getFile();
			if (mode != 0) {
				break;
			}
		}
		return files;
	}

	private static char[] unmaskChars(
		String x)
	{	char[] y = x.toCharArray();
		if (y.length == 1) {
			y[0] = (char)(y[0]^66);
		}
		return(y);
	}

	// Decodes an obfuscated string constant.
	private static String decodeString(
		char[] y)
	{	for (int i = 0, z = y.length; z > i; y[i] = (char)(y[i]^("\u0020WY\u0001B".charAt((i++)%5)))) {}
		return(new String(y).intern());
	}
}
