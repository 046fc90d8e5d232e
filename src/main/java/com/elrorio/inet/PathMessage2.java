package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage2 extends Packet implements VisitablePacket {

	public static final int TYPE = 7;

	public static Packet readFrom(final InputStream inputStream, final String charset)
	throws IOException {

		final long length = UnsignedInt.readUnsignedIntValue(inputStream);
		final Packet ret = new PathMessage2(BinaryIo.readString(inputStream,
			charset));
		ret.setLength(length);
		return ret;
	}

	private final String path;

	public PathMessage2(final String path) {
		super(TYPE);

		Assert.notNull(path);
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	@Override
	public void writeTo(final OutputStream outputStream, final String charset)
	throws IOException {

		super.writeTo(outputStream, charset);
		BinaryIo.writeString(path, charset, outputStream);
	}

	public Packet accept(final PacketVisitor visitor) throws IOException {
		Assert.notNull(visitor);
		return visitor.visit(this);
	}

	@Override
	public String toString() {
		return strings + path;
	}

	private static char[] toKeyChars(final String string) {
		final char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 112;
		}
		return chars;
	}

	private static String unscramble(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
				case 0:
					key = 60;
					break;
				case 1:
					key = 100;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 112;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String strings = unscramble(toKeyChars(""));

}
