/*
 * Encodes and decodes a request that carries no parameters. write checks the message class and
 * then emits only the KEYWORD field. read takes one field and builds an EmptyParamsRequest when
 * that field matches KEYWORD, ignoring case. The four string constants are produced once in the
 * static initializer, by toCharArrayXor and then decodeXorString, and stay fixed for the life of
 * the class.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec3 implements Codec2 {
	private static final String KEYWORD;
	private static final String TOKEN_OPTION;
	private static final String WRONG_TYPE_MESSAGE;
	private static final String DESCRIPTION;

	static {
		KEYWORD = decodeXorString(toCharArrayXor(""));
		TOKEN_OPTION = decodeXorString(toCharArrayXor(""));
		WRONG_TYPE_MESSAGE = decodeXorString(toCharArrayXor(""));
		DESCRIPTION = decodeXorString(toCharArrayXor(""));
	}
	
	public EmptyMessageCodec3() {
	}
	
	public String getName() {
		return KEYWORD;
	}
	
	public Class getMessageClass() {
		return EmptyParamsRequest.class;
	}
	
	public String getHelp() {
		return DESCRIPTION;
	}
	
	public boolean isEnabled() {
		return true;
	}
	
	public void write(PendingMessage emptyRequest, OutputStream os) throws IOException {
		// Compares the exact runtime class with getMessageClass, so a subclass of
		// EmptyParamsRequest also fails the assertion with WRONG_TYPE_MESSAGE.
		Assert.areEqual(emptyRequest.getClass(), getMessageClass(), WRONG_TYPE_MESSAGE);
		MessageIo.writeField(KEYWORD, TOKEN_OPTION, false, false, os);
	}

	public PendingMessage read(Session session, InputStream is) throws IOException {
		String s = MessageIo.readField(is, false, TOKEN_OPTION);
		// A mismatched keyword is reported by returning null, not by throwing.
		if (!s.equalsIgnoreCase(KEYWORD))
			return null;
		
		return new EmptyParamsRequest(session);
	}

	// Decodes an obfuscated string constant (first step).
	private static char[] toCharArrayXor(String s) {
		// Only a one-character input is altered here, by XOR with 0x5e; empty and longer inputs
		// pass through unchanged to decodeXorString.
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			chars[0] = (char) ((short) chars[0] ^ 0x5e);
			return chars;
		}

		return chars;
	}

	// Decodes an obfuscated string constant (second step).
	private static String decodeXorString(char[] chars) {
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			// Each char is XORed with a key that cycles every five positions through 122, 124, 32,
			// 84, 94; for example, index 7 gives 7 % 5 = 2, so its key is 32.
			chars[i] = (char) ((short) chars[i] ^
					(i % 5 == 0 ? 122 : i % 5 == 1 ? 124 : i % 5 == 2 ? 32 :
							i % 5 == 3 ? 84 : 94));
		}

		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
