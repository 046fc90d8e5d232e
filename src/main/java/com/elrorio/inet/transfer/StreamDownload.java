/*
 * Downloads one remote resource, named by address, into a caller-supplied OutputStream. The
 * sequence is: send an ack; when secure, receive a Settings whose value is kept as size and ack
 * it; receive a SizedResource giving the byte count and ack it; copy that many bytes; then check a
 * final ack and answer with one. Any unexpected message type raises IOException. The session is
 * closed in finally, and the output is flushed by the copy but not closed.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.Resource2;
import com.elrorio.inet.Settings;
import com.elrorio.inet.SizedResource;
import com.elrorio.inet.expect.Connection2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.OutputStream;

public final class StreamDownload extends AbstractTransfer {
    private OutputStream output;
    /**
     * Set only in secure mode from the received Settings; it stays zero otherwise.
     */
    private long size;

    private static final String rootKey;
    private static final String messages[];

    static {
	rootKey = decodeString(decodeChars(""));
	messages = (new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) });
    }

    public StreamDownload(MessageCodec codec) {
	super(codec);
    }

    public OutputStream getOutput() {
	return output;
    }

    public void setOutput(OutputStream stream) {
	Assert.notNull(stream);
	output = stream;
    }

    public long getSize() {
	return size;
    }

    @Override
    public boolean isConfigured() {
	return super.isConfigured() && output != null;
    }

    @Override
    public void execute(Connection2 connection) throws IOException {
	int flag = controlFlag;
	Assert.isValidState(isConfigured(), messages[0]);
	TransferSession session = new TransferSession(connection, qualifyName(rootKey), codec);
	session.setFileName(address);
	session.setChunkSize(timeout);
	session.setListener(listener);

	try {
	    session.send(ack);
	    Resource2 resource = session.receive();
	    if (secure) {
		// An exact class match is required; a null reply, an ErrorMessage or any other type ends
		// the transfer with IOException.
		if (resource == null || !Settings.class.equals(resource.getClass())) {
		    throw new IOException(messages[1]);
		}
		size = ((Settings) resource).getValue();
		session.send(ack);
		resource = session.receive();
	    }
	    if (resource == null || !SizedResource.class.equals(resource.getClass())) {
		throw new IOException(messages[1]);
	    }
	    session.send(ack);
	    // The byte count comes from the SizedResource, not from the size field filled in secure
	    // mode.
	    session.download(output, ((SizedResource) resource).getLength());
	    session.checkError(session.receive());
	    session.send(ack);
	} finally {
	    session.close();
	}
	// Runs only after the session is closed; a nonzero starting snapshot increments
	// AbstractEvent.controlFlag once.
	if (flag != 0) {
            ++AbstractEvent.controlFlag;
        }
    }

    private static char[] decodeChars(String s) {
	char chars[] = s.toCharArray();
	if (chars.length == 1) {
	    chars[0] ^= 0x3c;
	}
	return chars;
    }

    private static String decodeString(char chars[]) {
	char buffer[] = chars;
	for (int i = 0; i < buffer.length; i++) {
	    char c = buffer[i];
	    switch (i % 5) {
	    case 0:
		c ^= 0x45;
		break;
	    case 1:
		c ^= 0x1b;
		break;
	    case 2:
		c ^= 0x36;
		break;
	    case 3:
		c ^= 0x54;
		break;
	    default:
		c ^= 0x3c;
		break;
	    }
	    buffer[i] = c;
	}
	String string = new String(buffer);
	return string.intern();
    }
}
