package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateHeaderSerializer implements Codec2 {

	public final String getName() {
		return strings[0];
	}

	public final Class getMessageClass() {
		return DateHeader.class;
	}

	public final String getHelp() {
		return strings[2];
	}

	public final boolean isEnabled() {
		return true;
	}

	public final void write(final PendingMessage message, final OutputStream outputStream) throws IOException {
		final DateHeader header = (DateHeader) message;
		MessageIo.writeField(getName(), strings[1], false, false, outputStream);
		final String timestamp = header.getDateText();
		if (timestamp != null) {
			MessageIo.writeField(timestamp, strings[1], false, true, outputStream);
		}
		MessageIo.writeField(header.getText(), strings[1], false, true, outputStream);
	}

	public final PendingMessage read(final Session session, final InputStream inputStream) throws IOException {
		if (MessageIo.readField(inputStream, false, strings[1]).equalsIgnoreCase(getName())) {
			final String timestamp = MessageIo.readField(inputStream, false, strings[1]);
			final String string = MessageIo.readField(inputStream, true, strings[1]);
			if (string != null) {
				if (timestamp != null) {
					final Date date = parseDate(timestamp);
					return new DateHeader(session, date != null ? string : timestamp +
						' ' + string, date);
				}
				throw new IllegalArgumentException();
			}
			return new DateHeader(session, timestamp, null);
		}
		return null;
	}

	private Date parseDate(final String timestamp) {
		try {
			return new SimpleDateFormat(strings[4]).parse(timestamp);
		} catch (final ParseException e0) {
			try {
				return new SimpleDateFormat(strings[3]).parse(timestamp);
			} catch (final ParseException e1) {}
		}
		return null;
	}

	private static char[] toScrambled(final String string) {
		final char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 98;
		}
		return chars;
	}

	private static String fromScrambled(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 86;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 98;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String[] strings = new String[] {
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled("")),
		fromScrambled(toScrambled(""))};

}
