package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteHeaderSerializer implements Codec2 {

	public final String getName() {
		return strings[1];
	}

	public final Class getMessageClass() {
		return AddressHeader.class;
	}

	public final String getHelp() {
		return strings[2];
	}

	public final boolean isEnabled() {
		return false;
	}

	public final void write(final PendingMessage message, final OutputStream outputStream) throws IOException {
		final AddressHeader byteHeaderIp = (AddressHeader) message;
		MessageIo.writeField(getName(), strings[0], false, false, outputStream);
		MessageIo.writeField(AddressCodec.toAddressString(byteHeaderIp.getAddress()), strings[0],
			false, true, outputStream);
	}

	public final PendingMessage read(final Session session, final InputStream inputStream) throws IOException {
		if (MessageIo.readField(inputStream, false, strings[0]).equalsIgnoreCase(getName())) {
			return new AddressHeader(session, AddressCodec.fromAddressString(MessageIo.readField(inputStream, true,
				strings[0])));
		}
		return null;
	}

	private static char[] toScrambled(final String string) {
		final char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 117;
		}
		return chars;
	}

	private static String fromScrambled(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
				case 0:
					key = 95;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 96;
					break;
				default:
					key = 117;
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
