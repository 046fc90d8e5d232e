/*
 * Receives messages over a session tied to a local directory and passes each one to the processor
 * that the RequestRouter picks for it. execute first sends an ack, then repeatedly receives a
 * message and routes it until receive returns null at the end of the peer's stream. Processors get
 * the session itself, so they can reach its directory, chunk size and listener. The session is
 * closed in finally on every exit path.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.RequestProcessor;
import com.elrorio.inet.Resource2;
import com.elrorio.inet.expect.Connection2;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

public final class DirectoryDownload extends AbstractTransfer {
    private RequestRouter handler;
    private File directory;

    private static final String rootKey;
    private static final String messages[];

    static {
	rootKey = decodeString(decodeChars(""));
	messages = (new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) });
    }

    public DirectoryDownload(MessageCodec codec, RequestRouter router) {
	super(codec);
	// A router is required; execute calls it for every received message.
	Assert.notNull(router);
	handler = router;
    }

    public RequestRouter getHandler() {
	return handler;
    }

    public File getDirectory() {
	return directory;
    }

    public void setDirectory(File file) {
	// Only an existing directory is accepted; the same check is repeated by
	// TransferSession.setDirectory.
	Assert.isTrue(file != null && file.exists() && file.isDirectory(), messages[1]);
	directory = file;
    }

    @Override
    public boolean isConfigured() {
	return super.isConfigured() && directory != null;
    }

    @Override
    public void execute(Connection2 connection) throws IOException {
	// Snapshot taken once; when it is nonzero the do-while runs a single pass, handling at most
	// one message.
	int flag = controlFlag;
	Assert.isValidState(isConfigured(), messages[0]);
	TransferSession session = new TransferSession(connection, qualifyName(rootKey), codec);
	session.setDirectory(directory);
	// The timeout value serves as chunk size, so NONE makes the session use the connection's write
	// buffer size.
	session.setChunkSize(timeout);
	session.setListener(listener);

	try {
	    session.send(ack);
	    do {
		Resource2 resource = session.receive();
		if (resource == null) {
		    return;
		}
		// Messages for which the router returns null are skipped without any reply.
		RequestProcessor processor = handler.route(resource);
		if (processor != null) {
		    processor.execute(resource, session);
		}
	    } while (flag == 0);

	} finally {
	    session.close();
	}
    }

    private static char[] decodeChars(String s) {
	char chars[] = s.toCharArray();
	if (chars.length == 1) {
	    chars[0] ^= 0x16;
	}
	return chars;
    }

    private static String decodeString(char chars[]) {
	char buffer[] = chars;
	for (int i = 0; i < buffer.length; i++) {
	    char c = buffer[i];
	    switch (i % 5) {
	    case 0:
		c ^= 0x57;
		break;
	    case 1:
		c ^= 0x4f;
		break;
	    case 2:
		c ^= 0x04;
		break;
	    case 3:
		c ^= 0x13;
		break;
	    default:
		c ^= 0x16;
		break;
	    }
	    buffer[i] = c;
	}
	String string = new String(buffer);
	return string.intern();
    }
}
