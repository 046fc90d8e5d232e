/*
 * Wraps one Connection2 and a MessageCodec to send and receive protocol messages and to copy raw
 * payload bytes, reporting progress and totals to an optional RsaKey listener. Construction sends
 * the session name as a string over the connection's SessionChannel at once, closing the
 * connection and rethrowing as IOException if that fails. Callers then alternate exchange, send
 * and receive with checkError, use upload or download for the payload between messages, and call
 * close once in a finally.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.AbortMessage;
import com.elrorio.inet.AckMessage;
import com.elrorio.inet.ErrorMessage;
import com.elrorio.inet.Resource2;
import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.Settings;
import com.elrorio.inet.expect.Connection2;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TransferSession {
    /**
     * Zero, used by the size setters to mean "use the connection's configured buffer size".
     */
    public static final int NONE = 0;
    /**
     * Default directory; setDirectory rejects null, so getDirectory never returns null.
     */
    public static final File EMPTY_FILE = new File("");

    private Connection2 connection;
    private MessageCodec codec;
    private File directory;
    private String fileName;
    private Settings range;
    private int bufferSize;
    private int chunkSize;
    private RsaKey listener;

    private static final String messages[] = new String[] {
	    decodeString(decodeChars("")), decodeString(decodeChars("")),
	    decodeString(decodeChars("")) };

    public TransferSession(Connection2 connection, String fileName, MessageCodec codec) throws IOException {
	Assert.notNull(connection);
	Assert.notNull(fileName);
	Assert.notNull(codec);

	this.connection = connection;
	this.codec = codec;
	directory = EMPTY_FILE;
	this.fileName = "";
	bufferSize = NONE;
	chunkSize = NONE;

	// Any failure here, including a channel that is not a SessionChannel, closes the connection
	// before the exception leaves the constructor.
	try {
	    ((SessionChannel) this.connection.getChannel()).sendString(fileName);
	    return;
	} catch (Exception exception) {
	    this.connection.close();
	    // Only the message of the original exception is carried over; it is not attached as the
	    // cause.
	    throw new IOException(exception.getMessage());
	}
    }

    public File getDirectory() {
	return directory;
    }

    public void setDirectory(File f) {
	Assert.isTrue(f != null && f.exists() && f.isDirectory(), messages[1]);
	directory = f;
    }

    public String getFileName() {
	return fileName;
    }

    public void setFileName(String str) {
	Assert.notNull(str);
	fileName = str;
    }

    public Settings getRange() {
	return range;
    }

    public void setRange(Settings range) {
	this.range = range;
    }

    public int getBufferSize() {
	return bufferSize;
    }

    public void setBufferSize(int s) {
	// Zero is accepted as NONE; negative sizes fail the assertion.
	Assert.isTrue(s > 0 || s == NONE, messages[0]);
	bufferSize = s;
    }

    public int getChunkSize() {
	return chunkSize;
    }

    public void setChunkSize(int s) {
	Assert.isTrue(s > 0 || s == NONE, messages[0]);
	chunkSize = s;
    }

    public RsaKey getListener() {
	return listener;
    }

    public void setListener(RsaKey listener) {
	Assert.notNull(listener);
	this.listener = listener;
    }

    public InputStream openInput() throws IOException {
	return connection.getInputStream();
    }

    public OutputStream openOutput() throws IOException {
	return connection.getOutputStream();
    }

    /**
     * Sends, then blocks for the reply, which is null if the peer's stream has ended.
     */
    public Resource2 exchange(Resource2 resource) throws IOException {
	send(resource);
	return receive();
    }

    public void send(Resource2 resource) throws IOException {
	codec.write(resource, openOutput());
	// Flushing makes the message reach the peer before the caller blocks waiting for its reply.
	openOutput().flush();
    }

    public Resource2 receive() throws IOException {
	return codec.read(openInput());
    }

    /**
     * Only an AckMessage passes; error and abort messages throw with their own text, and any other
     * type throws with messages[2]. A null reply makes getClass throw NullPointerException.
     */
    public void checkError(Resource2 resource) throws IOException {
	if (resource.getClass().equals(ErrorMessage.class))
	    throw new IOException(((ErrorMessage) resource).getMessage());
	if (resource.getClass().equals(AbortMessage.class))
	    throw new IOException(((AbortMessage) resource).getMessage());
	if (!resource.getClass().equals(AckMessage.class))
	    throw new IOException(messages[2]);
    }

    public void close() {
	connection.close();
    }

    /**
     * Time reported to the listener is the wall-clock milliseconds around the copy alone.
     */
    public void upload(InputStream input, long size) throws IOException {
	long start = System.currentTimeMillis();
	copy(input, openOutput(), newReadBuffer(), size, true);
	onUploaded(size, System.currentTimeMillis() - start);
    }

    public void download(OutputStream output, long size) throws IOException {
	long start = System.currentTimeMillis();
	copy(openInput(), output, newWriteBuffer(), size, false);
	onDownloaded(size, System.currentTimeMillis() - start);
    }

    /**
     * Each read asks for at most the smaller of the buffer length and the bytes still owed, so it
     * never reads past size; with a 4096-byte buffer and size 10000 the reads ask for 4096, 4096,
     * then 1808. An early end of stream (-1) ends the loop without error after fewer than size
     * bytes.
     */
    private void copy(InputStream in, OutputStream out, byte buffer[], long size, boolean upload) throws IOException {
	int flag = AbstractTransfer.controlFlag;
	int read = 0;
	long total = 0L;
	// The int cast happens only when size is below the buffer length, so it cannot overflow.
	int chunk = buffer.length <= size ? buffer.length : (int) size;
	while (total < size && (read = in.read(buffer, 0, chunk)) > -1) {
	    out.write(buffer, 0, read);
	    total += read;
	    long remaining = size - total;
	    chunk = buffer.length <= remaining ? buffer.length : (int) remaining;
	    notifyProgress(total, size, upload);
	    // A nonzero snapshot stops the copy after the first chunk.
	    if (flag != 0) {
		break;
	    }
	}
	out.flush();
    }

    private void notifyProgress(long progress, long size, boolean upload) {
	// Without a listener no progress is reported.
	if (listener == null)
	    return;
	// Uploads report upload progress and, when controlFlag is nonzero, download progress too;
	// downloads report only download progress.
	if (upload) {
	    listener.onUploadProgress(fileName, progress, size);
	    if (AbstractTransfer.controlFlag == 0)
		return;
	}
        listener.onDownloadProgress(fileName, progress, size);
    }

    private void onUploaded(long size, long transferTime) {
	if (listener != null) {
            listener.onUploaded(fileName, size, transferTime);
        }
    }

    private void onDownloaded(long size, long transferTime) {
	if (listener != null) {
            listener.onDownloaded(fileName, size, transferTime);
        }
    }

    private byte[] newReadBuffer() {
	// NONE falls back to the channel's configured read buffer size; the value is then cast to int
	// for the array length.
	long size = bufferSize == NONE ? connection.getChannel().getConfig().getReadBufferSize() : bufferSize;
	return new byte[(int) size];
    }

    private byte[] newWriteBuffer() {
	// NONE falls back to the channel's configured write buffer size, which sizes the download
	// buffer.
	long size = chunkSize == NONE ? connection.getChannel().getConfig().getWriteBufferSize() : chunkSize;
	return new byte[(int) size];
    }

    private static char[] decodeChars(String s) {
	char chars[] = s.toCharArray();
	if (chars.length == 1) {
	    chars[0] ^= 0x2c;
	}
	return chars;
    }

    private static String decodeString(char chars[]) {
	char buffer[] = chars;
	for (int i = 0; i < buffer.length; i++) {
	    char c = buffer[i];
	    switch (i % 5) {
	    case 0:
		c ^= 0x24;
		break;
	    case 1:
		c ^= 0x29;
		break;
	    case 2:
		c ^= 0x2e;
		break;
	    case 3:
		c ^= 0x77;
		break;
	    default:
		c ^= 0x2c;
		break;
	    }
	    buffer[i] = c;
	}
	String string = new String(buffer);
	return string.intern();
    }
}
