package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.MessageIo;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.DBTools;
import com.elrorio.util.task.AbstractTask;

import java.sql.Connection;
import java.util.logging.Level;

final class SaveRecordTask extends AbstractTask
{
	private final FileMetadata record;
    final DatabaseLogHandler owner;

	private static final String message = decodeString(decodeChars(""));

	public SaveRecordTask(
		DatabaseLogHandler owner,
		FileMetadata record)
	{	this.owner = owner;
		this.record = record;
	}
	
	protected void execute() throws Exception {
		Connection connection = null;
		try {
			connection = DatabaseLogHandler.openConnection(owner);
			new AuditRecordInsert(
				DatabaseLogHandler.sqlBuilderOf(owner))
				.setRecord(record)
				.save(connection);
			new LogUpdatedEvent(DatabaseLogHandler.contextOf(owner), record).fire();
		} catch (Throwable t) {
			DatabaseLogHandler.loggerOf(owner).log(Level.WARNING, message, t);
			new MessageIo(DatabaseLogHandler.eventContextOf(owner), record).fire();
		} finally {
			DBTools.close(connection);
		}
	}

	private static char[] decodeChars(
		String x)
	{	char[] y = x.toCharArray();
		if (y.length == 1) {
			y[0] = (char)(y[0]^56);
		}
		return(y);
	}

	// Decodes an obfuscated string constant.
	private static String decodeString(
		char[] y)
	{	for (int i = 0, z = y.length; z > i; y[i] = (char)(y[i]^("/{\u0003\u001A8".charAt((i++)%5)))) {}
		return(new String(y).intern());
	}
}
