/*
 * Uploads a list of files and directories, recursing into directories, over one session. After the
 * peer's opening reply is checked, it sends a range for the first file, opens a remote directory
 * named by address, sends each entry, and closes with DirectoryEndMessage. A directory travels as
 * DirectoryMessage, its entries, then DirectoryEndMessage; a file travels as SizedResource, its
 * raw bytes, then an ack. The peer must answer every exchange with an ack or checkError throws.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.DirectoryEndMessage;
import com.elrorio.inet.DirectoryMessage;
import com.elrorio.inet.SizedResource;
import com.elrorio.inet.expect.Connection2;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUpload extends AbstractTransfer {
    private File files[];

    private static final String rootKey;
    private static final String messages[];

    static {
	rootKey = decodeString(decodeChars(""));
	messages = (new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) });
    }

    public FileUpload(MessageCodec codec) {
	super(codec);
    }

    public File[] getFiles() {
	// Returns a shallow copy, so callers cannot reorder the internal array; this requires setFiles
	// to have been called first.
	return (File[]) files.clone();
    }

    public void setFiles(File files[]) {
	Assert.notNull(files);
	this.files = (File[]) files.clone();
    }

    @Override
    public boolean isConfigured() {
	return super.isConfigured() && files != null;
    }

    @Override
    public void execute(Connection2 connection) throws IOException {
	int flag = controlFlag;
	Assert.isValidState(isConfigured(), messages[1]);
	TransferSession session = new TransferSession(connection, qualifyName(rootKey), codec);
	session.setBufferSize(timeout);
	session.setListener(listener);

	try {
	    // The peer speaks first, and its opening message must be an ack.
	    session.checkError(session.receive());
	    // Files must hold at least one entry, since files[0] is read here before the loop.
	    sendRange(files[0].lastModified(), session);
	    session.checkError(session.exchange(new DirectoryMessage(address)));
	    for (int i = 0; i < files.length; i++) {
		sendEntry(files[i], session);
		// With a nonzero snapshot, only the first entry is sent before the closing message.
		if (flag != 0) {
		    break;
		}
	    }

	    session.checkError(session.exchange(new DirectoryEndMessage()));
	} finally {
	    session.close();
	}
    }

    @Override
    protected String qualifyName(String s) {
	// Unlike the base version this leaves the address out, since the address is sent separately as
	// the top DirectoryMessage.
	return s + (secure ? messages[0] : "") + "" + name + "";
    }

    private void sendEntry(File file, TransferSession session) throws IOException {
	// Every entry, file or directory, gets its own range exchange first when secure is set.
	sendRange(file.lastModified(), session);
	if (file.isDirectory()) {
	    sendDirectory(file, session);
	    // With controlFlag zero a directory is finished here; with it nonzero the directory is
	    // then also passed to sendFile.
	    if (controlFlag == 0) {
		return;
	    }
	}
	sendFile(file, session);
    }

    private void sendDirectory(File file, TransferSession session) throws IOException {
	int flag = controlFlag;
	session.checkError(session.exchange(new DirectoryMessage(file.getName())));
	File children[] = file.listFiles();
	for (int i = 0; i < children.length; i++) {
	    sendEntry(children[i], session);
	    if (flag != 0) {
		break;
	    }
	}

	session.checkError(session.exchange(new DirectoryEndMessage()));
    }

    private void sendFile(File file, TransferSession session) throws IOException {
	// The peer must ack the name and the length from file.length() before any bytes are sent.
	session.checkError(session.exchange(new SizedResource(file.getName(), file.length())));
	InputStream stream = new FileInputStream(file);
	session.setFileName(file.getName());

	try {
	    // The byte count copied is stream.available() taken just after opening, not the length
	    // announced above.
	    session.upload(stream, stream.available());
	    session.checkError(session.exchange(ack));
	} finally {
	    // The stream is closed even when the upload or the final ack check throws.
	    IOTools.close(stream);
	}
    }

    private static char[] decodeChars(String s) {
	char chars[] = s.toCharArray();
	if (chars.length == 1) {
	    chars[0] ^= 0x04;
	}
	return chars;
    }

    private static String decodeString(char chars[]) {
	char buffer[] = chars;
	for (int i = 0; i < buffer.length; i++) {
	    char c = buffer[i];
	    switch (i % 5) {
	    case 0:
		c ^= 0x74;
		break;
	    case 1:
		c ^= 0x24;
		break;
	    case 2:
		c ^= 0x0b;
		break;
	    case 3:
		c ^= 0x01;
		break;
	    default:
		c ^= 0x04;
		break;
	    }
	    buffer[i] = c;
	}
	String string = new String(buffer);
	return string.intern();
    }
}
