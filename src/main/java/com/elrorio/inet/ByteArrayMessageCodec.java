/*
 * Writes a FlaggedDataCommand as nothing but its data bytes, through BinaryIo. On read it rebuilds
 * one from the bytes read back, plus the session, id and direction the caller supplies. The
 * codec's name is a constant unmasked once, when the class loads.
 */
package com.elrorio.inet;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ByteArrayMessageCodec class encodes and decodes FlaggedDataCommand
 * objects to and from a stream.
 *
 */

public final class ByteArrayMessageCodec implements MessageCodec {

	private static final String name = unmask(toMaskedChars(""));

	public String getName() {
		return name;
	}

	public Class[] getMessageClasses() {
		return new Class[] {FlaggedDataCommand.class,};
	}

	public void write(PendingMessage message, OutputStream out) throws IOException {
		// The cast assumes a FlaggedDataCommand, the only class getMessageClasses reports; any
		// other message type throws ClassCastException here.
		BinaryIo.writeBytes(((FlaggedDataCommand)message).getData(), out);
	}

	public PendingMessage read(Session session, long id, boolean direction, InputStream in)
		throws IOException {
		byte[] buf = BinaryIo.readBytes(in);
		return new FlaggedDataCommand(session, id, direction, buf);
	}

        // Reverses the XOR masking of the string constant
        private static char[] toMaskedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 91;
		return chars;
	}
        private static String unmask(char[] c) {
		for (int x = 0, len = c.length; x < len; x++) {
			c[x] ^= x % 5 == 0 ? 22 : x % 5 == 1 ? 107 : x % 5 == 2 ? 83 : x % 5 == 3 ? 90 : 91;
		}
		return new String(c).intern();
	}

}
