package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class FileDataCommand extends PendingMessage {
	
	private final byte[] data;

	private final long timestamp;
	
	private final long offset;

	private final long length;

	/**
	 * Creates a new instance
	 * @param session the current session
	 * @param data - the file data
	 * @param timestamp - the timestamp
	 * @param offset - the offset in the file, not negative
	 * @param length - the length, greater than zero
	 */
	protected FileDataCommand(final Session session, final byte[] data, final long timestamp, final long offset, final long length) {
		super(session);

		Assert.notNull(data);
		this.data = data;
		this.timestamp = timestamp;
		Assert.greaterOrEqual(offset, 0L, strings[1]);
	    this.offset = offset;
		Assert.greater(length, 0L, strings[1]);
	    this.length = length;
	}

	/**
	 * Returns the file data.
	 * @return The file data
	 */
	public byte[] getData() {
		return data;
	}
	
	/**
	 * Returns the file data decoded as a string.
	 */
	public String getText() {
		return StringTools.decode(data, strings[7]);
	}
	
	/**
	 * Returns the timestamp.
	 * @return The timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Returns the offset in the file.
	 * @return The offset
	 */
	public long getOffset() {
		return offset;
	}
	
	/**
	 * Returns the length.
	 * @return The length in bytes
	 */
	public long getLength() {
		return length;
	}
	
	@Override
	public String getName() {
		return strings[0];
	}
	
	@Override
	public String getParametersString() {
		return strings[5] + id + strings[6] + getText() + strings[2] + timestamp +
			strings[3] + offset + strings[4] + length;
	}

	private static char[] decodeChars(final String string) {
		final char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 61;
		}
		return chars;
	}

	private static String decodeString(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 61;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String[] strings = new String[] {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))};

}
