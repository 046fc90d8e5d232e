/*
 * Writes audit records to a database through a DataSource. Each record is queued as a
 * SaveRecordTask on the TaskExecutor, which does the insert later. Recent-record, export and
 * error-check requests are bound on the domain and answered by queries over connections from
 * getConnection. The package-level static accessors let SaveRecordTask reach this handler's
 * connection source, table builder, domain and logger. The executor is started in the constructor
 * and stopped in destroy.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.ConnectEvent;
import com.elrorio.inet.mft.DefaultRecordFormat;
import com.elrorio.inet.mft.ErrorEvent2;
import com.elrorio.inet.mft.ErrorEvent2Listener;
import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.IndexedRequest;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.ReportRecordQuery;
import com.elrorio.inet.mft.TransferStatus;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * An audit event listener that logs events to a database.
 */
public class DatabaseLogHandler
	extends AbstractAuditEventLogger
	implements ConnectEvent, TransferStatus, ErrorEvent2Listener
{
    private static final RecordFormat serializer = new DefaultRecordFormat();
	private final DataSource dataSource;
	private final com.elrorio.inet.mft.audit.logging.AuditLogTable sqlBuilder;
	private final TaskExecutor taskExecutor;
	public static boolean enabled;
	
	private static final String[] messages = {
		decodeString(unmaskChars("")),
		decodeString(unmaskChars("")),
		decodeString(unmaskChars("")),
		decodeString(unmaskChars("")),
		decodeString(unmaskChars(""))
	};

	public DatabaseLogHandler(
		com.elrorio.inet.mft.common.Domain domain,
		DataSource dataSource,
		boolean isActive,
		TaskExecutor taskExecutor)
	throws Exception {
		super(domain, isActive);
		Assert.notNull(dataSource);
		this.dataSource = dataSource;
		sqlBuilder = new AuditLogTable();
		Assert.notNull(taskExecutor);
		this.taskExecutor = taskExecutor;
		// The executor is started before bindEvents, so it is running by the time events reach
		// this handler and publish queues tasks.
		this.taskExecutor.start();
		logger.log(Level.INFO, messages[2] + this.domain);
		bindEvents();
	}

	public boolean isStarted() {
		return false;
	}
	
	public void dispose() {}
	
	/**
	 * Retrieves the last N records from the database.
	 */
	public void handleLogRequest(
		IndexedRequest request)
	{	Connection connection = null;
		try {
			connection = getConnection();
			// The query is capped at the requested index, so request.getIndex() sets how many
			// recent records are fetched.
			FileMetadata[] records = new RecentRecordQuery(sqlBuilder)
				.setMaxRows(request.getIndex())
				.query(connection)
				.getRecords();
			StringBuffer sbuf = new StringBuffer();
			for (int i = 0; i < records.length; ++i) {
				// Each record is inserted at the front of the buffer, so the text comes out in
				// reverse of the query's row order. For rows r1, r2, r3 the result reads r3 r2 r1.
				sbuf.insert(0, serializer.format(records[i]));
				if (enabled) {
					break;
				}
			}
			request.setName(sbuf.toString());
		} catch (Throwable t) {
			logger.log(Level.WARNING, messages[3], t);
		} finally {
			DBTools.close(connection);
		}
	}
	
	public void handleExportRequest(
		ReportRecordQuery arequest)
	{	final ReportRecordQuery request = arequest;
		try {
			// The connection is opened here and handed to ExportQuery. This method does not close
			// it.
			request.setIterator(new ExportQuery(
				sqlBuilder,
				request.getStartDate(),
				request.getEndDate(),
				getConnection()));
		} catch (Throwable t) {
			logger.log(Level.WARNING, messages[0], t);
		}
	}
	
	public void handle(
		ErrorEvent2 event)
	{	Connection connection = null;
		try {
			connection = getConnection();
			// A one-row query acts as a check that the database can be reached. Success marks the
			// event handled, and any throwable is stored on it instead.
			new RecentRecordQuery(sqlBuilder).setMaxRows(1).query(connection);
			event.setHandled();
		} catch (Throwable t) {
			event.setError(t);
		} finally {
			DBTools.close(connection);
		}
	}
	
	public void destroy() {
		// The executor is stopped before super.destroy runs.
		taskExecutor.stop();
		super.destroy();
	}

	public DataSource getDataSource() {
		return dataSource;
	}
	
	public TaskExecutor getTaskExecutor() {
		return taskExecutor;
	}

	public boolean isActive() {
		return verbose;
	}
	
	public String toString() {
		return messages[1];
	}
	
	protected synchronized void bindEvents() {
		super.bindEvents();
		domain.bind(IndexedRequest.class, this);
		domain.bind(ReportRecordQuery.class, this);
		domain.bind(ErrorEvent2.class, this);
	}
	
	/**
	 * Unbinding runs in the reverse order of bindEvents: this class's bindings come off first,
	 * then the superclass's.
	 */
	protected synchronized void unbindEvents() {
		domain.unbind(IndexedRequest.class, this);
		domain.unbind(ReportRecordQuery.class, this);
		domain.unbind(ErrorEvent2.class, this);
		super.unbindEvents();
	}
	
	protected void publish(FileMetadata record) {
		// The record is only queued here. The insert and the LogUpdatedEvent happen when the
		// executor runs the task.
		taskExecutor.addTask(new SaveRecordTask(this, record));
	}
						
	private Connection getConnection()
	throws SQLException {
		// Locking on the shared dataSource serializes connection requests from request handlers
		// and save tasks.
		synchronized (dataSource) {
			try {
				return dataSource.getConnection();
			} catch (SQLException ex) {
				// The first SQLException is logged at FINE and the request is retried once. A
				// second failure propagates to the caller.
				logger.log(Level.FINE, messages[4], ex);
				return dataSource.getConnection();
			}
		}
	}

	/**
	 * This accessor and the four after it let SaveRecordTask use private state. contextOf and
	 * eventContextOf both return the same domain.
	 */
	static Connection openConnection(
		DatabaseLogHandler handler)
	throws SQLException {
		return handler.getConnection();
	}

	static AuditLogTable sqlBuilderOf(
		DatabaseLogHandler handler)
	{	return handler.sqlBuilder;
	}

	static EventContext contextOf(
		DatabaseLogHandler handler)
	{	return handler.domain;
	}

	static Logger loggerOf(
		DatabaseLogHandler handler)
	{	return handler.logger;
	}

	static EventContext eventContextOf(
		DatabaseLogHandler handler)
	{	return handler.domain;
	}

	private static char[] unmaskChars(
		String x)
	{	char[] y = x.toCharArray();
		if (y.length == 1) {
			y[0] = (char)(y[0]^96);
		}
		return(y);
	}

	// Decodes an obfuscated string constant.
	private static String decodeString(
		char[] y)
	{	for (int i = 0, z = y.length; z > i; y[i] = (char)(y[i]^(";C|\u0014`".charAt((i++)%5)))) {}
		return(new String(y).intern());
	}
}
