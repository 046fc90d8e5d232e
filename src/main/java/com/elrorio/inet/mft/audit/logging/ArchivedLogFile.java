/*
 * Holds one log file with the dates of its first and last records, both read once in the
 * constructor so later range checks need no file access. The first date comes from parsing the
 * file from the start, skipping the header, and any read or format error aborts construction. The
 * last date comes from parsing only the final delimited record, and falls back to the file's
 * modification time on any error. The two inclusive comparisons let a caller test whether the file
 * overlaps a date range.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.RecordFormatException;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A log file on the local file system together with the dates of its first and last records.
 */
public class ArchivedLogFile
{
	private final File file;
	private final Date firstDate;
	private final Date lastDate;

	private static final String[] messages = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	public ArchivedLogFile(
		File file,
		RecordFormat recordFormatter)
	throws IOException, RecordFormatException {
        Assert.notNull(file);
		this.file = file;
		// The first date is read before the last date. A failure here propagates, but a failure in
		// reading the last date never does.
		firstDate = readFirstDate(recordFormatter);
		lastDate = readLastDate(recordFormatter);
	}
	
	public File getFile() {
		return file;
	}

	public Date getFirstDate() {
		return firstDate;
	}

	public Date getLastDate() {
		return lastDate;
	}
	
	/**
	 * The comparison is inclusive: a file whose last record is at 10:00 passes for d = 10:00.
	 */
	public boolean endsAtOrAfter(Date d) {
		return lastDate.getTime() >= d.getTime();
	}
	
	public boolean startsAtOrBefore(Date d) {
		return firstDate.getTime() <= d.getTime();
	}
	
	private Date readFirstDate(
		RecordFormat recordFormatter)
	throws IOException, RecordFormatException {
		// The stream is opened per call and closed in finally, so no handle outlives construction.
		FileInputStream fis = new FileInputStream(file);
		try {
			// The header must be consumed first so that read returns the first record rather than
			// failing on header bytes.
			recordFormatter.readHeader(fis);
			return recordFormatter.read(fis).getDate();
		} finally {
			IOTools.close(fis);
		}
	}
	
	private Date readLastDate(
		RecordFormat recordFormatter)
	throws IOException {
		try {
			// Only the last delimited chunk is fetched, so large files are not scanned end to end.
			byte[] line = FileTools.getTail(file.getAbsolutePath(), 1, RecordFormat.RECORD_DELIMITER);
			// messages[2] is used as the charset name for decoding the bytes.
			String xmlStr = new String(line, messages[2]);
			// Strip the trailing suffix, if present, before parsing
			if (xmlStr.endsWith(messages[3])) {
				xmlStr = xmlStr.substring(0, xmlStr.length() - messages[3].length());
			}
			return recordFormatter.parse(xmlStr).getDate();
		} catch (Exception ex) {
			// Any exception, including a missing or malformed tail, yields the file's
			// last-modified time. For a missing file this is Date(0), because File.lastModified
			// returns 0.
			return new Date(file.lastModified());
		}
	}
	
	public String toString() {
		return file + messages[0] + firstDate + messages[1] + lastDate;
	}

	private static char[] decodeChars(
		String x)
	{	char[] y = x.toCharArray();
		if (y.length == 1) {
			y[0] = (char)(y[0]^35);
		}
		return(y);
	}

	// Decodes an obfuscated string constant.
	private static String decodeString(
		char[] y)
	{	for (int i = 0, z = y.length; z > i; y[i] = (char)(y[i]^("#E$:#".charAt((i++)%5)))) {}
		return(new String(y).intern());
	}
}
