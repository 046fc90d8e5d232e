/*
 * Frames messages over a session connection. Each frame is a length prefix, then a handler id,
 * then the body the handler writes. send looks up the EventHandler2 stored in the session under
 * the message's class, builds the whole frame in writeBuffer and writes it in one call. receive
 * reads the prefix, loads exactly that many bytes into readBuffer and dispatches on the id.
 * Locking each buffer separately lets one send and one receive run at the same time, while calls
 * of the same kind queue on their shared buffer.
 */
package com.elrorio.inet;


import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageChannel2 {
	/**
	 * Bytes reserved at the start of the frame for the length, which send fills in after the body
	 * is written.
	 */
	private static final int HEADER_LENGTH = 4;
	private static final int BUFFER_SIZE = 256;
	/**
	 * The largest body length receive accepts.
	 */
	private static final int MAX_LENGTH = 0x10000;

	private final Buffer readBuffer;
	private final Buffer writeBuffer;
	private final BufferInputStream readStream;
	private final BufferOutputStream writeStream;
	private static final String[] ERRORS;

	static {
		ERRORS = new String[] {
			decodeXorString(toCharArrayXor("")),
			decodeXorString(toCharArrayXor(""))
		};
	}

	public MessageChannel2() {
		readBuffer = new Buffer(BUFFER_SIZE);
		writeBuffer = new Buffer(BUFFER_SIZE);
		readStream = new BufferInputStream(readBuffer);
		writeStream = new BufferOutputStream(writeBuffer);
	}

	public void send(PendingMessage command) throws IOException {
		synchronized (writeBuffer) {
			EventHandler2 handler =
					(EventHandler2) command
							.getSession().getAttribute(command.getClass());
			// A message class with no registered handler fails before anything is written to the
			// connection.
			if (handler == null)
				throw new IOException(ERRORS[1]);

			// Reserve room for the length prefix, written once the body is known.
			writeBuffer.reset();
			writeBuffer.setLength(HEADER_LENGTH);
			writeStream.setIndex(HEADER_LENGTH);
			BooleanCodec.write(handler.getId(), writeStream);
			handler.write(command, writeStream);
			// Returns the stream to the reserved prefix so the length is written there. The length
			// counts the id and body but not the prefix itself.
			writeStream.reset();
			UnsignedInt.writeUnsignedInt(
					(long) (writeBuffer.getLength() -
							HEADER_LENGTH), (OutputStream) writeStream);
			OutputStream out =
					command.getSession().getConnection().getOutputStream();
			out.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
			out.flush();
		}
	}

	public PendingMessage receive(Session session) throws IOException {
		synchronized (readBuffer) {
			InputStream in = session.getConnection().getInputStream();
			// Values of 0x80000000 and above turn negative in the int cast and are rejected by the
			// length < 0 test.
			int length = (int) UnsignedInt.readUnsignedInt(in);
			if ((length < 0) || (length > MAX_LENGTH))
				throw new IOException(ERRORS[0] + length);

			readBuffer.reset();
			IOTools.read(readBuffer, length, in);
			readStream.reset();
			int handlerId = BooleanCodec.read(readStream);
			EventHandler2 handler =
					(EventHandler2) session
							.getAttribute(new Integer(handlerId));
			// For an id with no registered handler, the frame becomes a ChannelChunk: one more
			// unsigned int is read from the stream, and the buffer bytes from offset 5 to the end
			// are kept along with the id.
			return handler != null ?
					handler.read(session, readStream) :
					new ChannelChunk(session,
							(int) UnsignedInt.readUnsignedInt(
									readStream),
							handlerId, readBuffer.getBuffer(), 5,
							readBuffer.getLength() - 5);
		}

	}

	// Decodes an obfuscated string constant (first step).
	private static char[] toCharArrayXor(String str) {
		// Only a one-character input changes, by XOR with 5; other lengths pass through unchanged.
		char[] chars = str.toCharArray();

		if (chars.length == 1) {
			chars[0] = (char) ((short) chars[0] ^ 5);
			return chars;
		}

		return chars;
	}

	// Decodes an obfuscated string constant (second step).
	private static String decodeXorString(char[] chars) {
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			// Keys cycle by i % 5 through 28, 119, 95, 41, 5; for example, index 3 uses 41.
			chars[i] = (char) ((short) chars[i] ^
					(i % 5 == 0 ? 28 : i % 5 == 1 ? 119 : i % 5 == 2 ? 95 :
							i % 5 == 3 ? 41 : 5));
		}

		return new String(chars).intern();
	}
}
