/*
 * Reads records from a sequence of log files as one stream, moving to the next file whenever the
 * current one yields no record. Each file's header is consumed as it is opened. Progress is the
 * share of bytes passed compared with the total file length taken at construction. next opens
 * files lazily, and close releases only the stream currently open.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.FileMetadata;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.RecordFormatException;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * Chains together one or more rolling log files to read their records in sequence.
 * Derives the total size from the files.
 */
public final class SequentialFileReader
	implements RecordIterator
{
	private final RecordFormat recordReader;
	private final File[] files;
	/**
	 * Index of the next file to open, not the one being read.
	 */
	private int fileIndex;
	/**
	 * The sum of the file lengths at construction time. Files that grow later can push progress
	 * past the total, which is then clamped.
	 */
	private long totalLength;
	private long completedLength;
	/**
	 * The channel of the current file, kept so that progress can read its byte position.
	 */
	private FileChannel channel;
	private InputStream stream;
	
	public SequentialFileReader(
		RecordFormat recordReader,
		File[] files)
	{
        Assert.notNull(recordReader);
		this.recordReader = recordReader;
        Assert.notNull(files);
		this.files = files;
		this.fileIndex = 0;
		this.totalLength = computeTotalLength();
	}
	
	public synchronized FileMetadata next() throws IOException, 
			RecordFormatException {
		if (stream == null) {
			openNextFile();
		}
		// Still null after an open attempt means the file array is empty.
		if (stream == null) {
			return null;
		}
		FileMetadata record = recordReader.read(stream);
		// A null record means the current file is exhausted. Files are opened and read in turn
		// until one yields a record or none remain, and then null is returned.
		while (record == null
				&& fileIndex < files.length
		) {
			openNextFile();
			record = recordReader.read(stream);
		}
		return record;
	}
	
	public synchronized int getProgressPercents() {
		// A total of zero, from no files or all files empty, returns 0 instead of dividing by
		// zero.
		if (totalLength == 0) {
			return 0;
		}
		try {
			// Example: files of 1000 and 3000 bytes, with the second open at position 1000, give
			// 1000 + 1000 = 2000 of 4000, which is 50. The channel position counts bytes buffered
			// ahead of reading, so the value can run ahead of the records actually returned.
			long actualCompleted = completedLength + (channel != null ? channel.position() : 0);
			return (int) (actualCompleted > totalLength ? 100 : actualCompleted * 100 / totalLength);
		} catch (IOException ex) {
			return 0;
		}
	}
	
	public void close() {
		IOTools.close(stream);
	}
	
	private long computeTotalLength() {
		int mode = AuditFlags.mode;
		long l = 0;
		for (int i = 0; i < files.length; i++) {
			l += files[i].length();
			if (mode != 0) {
				break;
			}
		}
		return l;
	}
	
	private void openNextFile() throws IOException {
		if (fileIndex >= files.length) {
			return;
		}
		if (stream != null) {
			IOTools.close(stream);
		}
		FileInputStream fis = new FileInputStream(files[fileIndex]);
		channel = fis.getChannel();
		stream = new BufferedInputStream(fis);
		// The length of the previous file is added as it is left behind, read from the file now
		// rather than from the construction-time figure.
		completedLength += fileIndex > 0 ? files[fileIndex - 1].length() : 0;
		++fileIndex;
		// fileIndex is advanced before the header is read, so a file whose header fails still
		// counts as consumed.
		recordReader.readHeader(stream);
	}
}
