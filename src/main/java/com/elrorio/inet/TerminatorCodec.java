/*
 * Encodes a fixed end marker. write emits the type code 'E' followed by a newline. read consumes
 * only the newline, since the type code byte is not read here, and returns the one shared
 * DirectoryEndMessage.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TerminatorCodec extends AbstractLineCodec {
	private static final byte TYPE_CODE = 'E';
	private static final DirectoryEndMessage INSTANCE;
	private static final String errorMessage;

	static {
		// One instance serves every read because the message carries no data.
		INSTANCE = new DirectoryEndMessage();
		errorMessage = xorDecode(xorChars(""));
	}

	public TerminatorCodec() {}

	@Override
	public byte getTypeCode() {
		return TYPE_CODE;
	}

	@Override
	public Class getType() {
		return DirectoryEndMessage.class;
	}

	@Override
	public Resource2 read(InputStream is) throws IOException {
		int las = is.read();
		// End of stream (-1) and any byte other than '\n' raise the same IOException.
		if ((las == -1) || (las != (int) '\n'))
			throw new IOException(errorMessage);

		return INSTANCE;
	}

	@Override
	public void write(Resource2 ret, OutputStream os) throws IOException {
		checkType(ret);
		byte[] bytes = new byte[]{ TYPE_CODE, '\n' };
		os.write(bytes);
	}

	// Decodes an obfuscated string constant (first step).
	private static char[] xorChars(String str) {
		char[] chars = str.toCharArray();

		if (chars.length == 1) {
			// Only a one-character input changes, by XOR with 0x3f.
			chars[0] = (char) ((short) chars[0] ^ 0x3f);
			return chars;
		}

		return chars;
	}

	// Decodes an obfuscated string constant (second step).
	private static String xorDecode(char[] chars) {
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			// Keys cycle by i % 5 through 120, 106, 55, 105, 63; for example, index 5 uses 120
			// again.
			chars[i] = (char) ((short) chars[i] ^
					(i % 5 == 0 ? 120 : i % 5 == 1 ? 106 : i % 5 == 2 ? 55 :
							i % 5 == 3 ? 105 : 63));
		}

		return new String(chars).intern();
	}
}
