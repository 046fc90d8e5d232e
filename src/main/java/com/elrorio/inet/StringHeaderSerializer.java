package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringHeaderSerializer implements Codec2 {

	public final String getName() {
		return strings[2];
	}

	public final Class getMessageClass() {
		return TextHeader.class;
	}

	public final String getHelp() {
		return strings[1];
	}

	public final boolean isEnabled() {
		return true;
	}

	public final void write(final PendingMessage message, final OutputStream outputStream) throws IOException {
		final TextHeader stringHeaderIp = (TextHeader) message;
		MessageIo.writeField(getName(), strings[0], false, false, outputStream);
		MessageIo.writeField(stringHeaderIp.getText(), strings[0], false, true, outputStream);
	}

	public final PendingMessage read(final Session session, final InputStream inputStream) throws IOException {
		if (MessageIo.readField(inputStream, false, strings[0]).equalsIgnoreCase(getName())) {
			return new TextHeader(session, MessageIo.readField(inputStream, true, strings[0]));
		}
		return null;
	}

	private static char[] toScrambled(final String string) {
		final char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 115;
		}
		return chars;
	}

	private static String fromScrambled(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
				case 0:
					key = 90;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 115;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String[] strings = new String[] {
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled(""))};

}
