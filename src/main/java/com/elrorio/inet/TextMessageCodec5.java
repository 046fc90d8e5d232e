/*
 * Encodes and decodes a ParamCommand as two fields: KEYWORD, then the command's value. read
 * returns null when the first field isn't KEYWORD, ignoring case; otherwise it reads the second
 * field as the parameter. The string constants are built once in the static initializer by
 * toCharArrayXor and then decodeXorString.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec5 implements Codec2 {
	private static final String KEYWORD;
	private static final String TOKEN_OPTION;
	private static final String DESCRIPTION;

	static {
		KEYWORD = decodeXorString(toCharArrayXor(""));
		TOKEN_OPTION = decodeXorString(toCharArrayXor(""));
		DESCRIPTION = decodeXorString(toCharArrayXor(""));
	}

	public TextMessageCodec5() {
	}

	public String getName() {
		return KEYWORD;
	}

	public Class getMessageClass() {
		return ParamCommand.class;
	}

	public String getHelp() {
		return DESCRIPTION;
	}

	public boolean isEnabled() {
		return true;
	}

	public void write(PendingMessage message, OutputStream os) throws IOException {
		// Any other message type fails this cast with a ClassCastException, because no class
		// assertion runs first.
		ParamCommand c = (ParamCommand) message;
		MessageIo.writeField(KEYWORD, TOKEN_OPTION, false, false, os);
		// Only the value field is written with the last flag true, and read likewise passes true
		// only when it reads the parameter.
		MessageIo.writeField(c.getValue(), TOKEN_OPTION, false, true, os);
	}

	public PendingMessage read(Session session, InputStream is) throws IOException {
		String s = MessageIo.readField(is, false, TOKEN_OPTION);
		// A keyword mismatch returns null and leaves the parameter field unread.
		if (!s.equalsIgnoreCase(KEYWORD))
			return null;

		String param = MessageIo.readField(is, true, TOKEN_OPTION);
		return new ParamCommand(session, param);
	}

	// Decodes an obfuscated string constant (first step).
	private static char[] toCharArrayXor(String s) {
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			// Only a one-character input changes, by XOR with 0x63.
			chars[0] = (char) ((short) chars[0] ^ 0x63);
			return chars;
		}

		return chars;
	}

	// Decodes an obfuscated string constant (second step).
	private static String decodeXorString(char[] chars) {
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			// Keys cycle by i % 5 through 49, 45, 97, 12, 99; for example, index 4 uses 99.
			chars[i] = (char) ((short) chars[i] ^
					(i % 5 == 0 ? 49 : i % 5 == 1 ? 45 : i % 5 == 2 ? 97 :
							i % 5 == 3 ? 12 : 99));
		}

		return new String(chars).intern();
	}
}
