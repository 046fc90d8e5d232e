/*
 * Models a packet of type 6 that holds a handle, a 64-bit offset and a data block, and moves it to
 * and from a stream. writeTo emits the base packet fields, then handle, offset and data in that
 * order. readFrom consumes a length and then the same three fields in the same order, so the two
 * methods must change together. accept hands the packet to a PacketVisitor, and toString prints
 * the handle bytes and the offset.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ReadBlockMessage class represents a message carrying a handle, an offset
 * and a block of data.
 *
 */
public class ReadBlockMessage extends Packet
	implements VisitablePacket {
	
	private final byte[] handle;
	private final long offset;
	private final byte[] data;

    private static final String[] messages = {
       unscramble(toKeyChars("")),
       unscramble(toKeyChars("")),
       unscramble(toKeyChars(""))};

	public static final int MESSAGE_TYPE = 6;

	public ReadBlockMessage(byte[] handle, long offset, byte[] data) {
		super(MESSAGE_TYPE);
		// Both arrays must be non-null; they are stored as given, so the getters return these same
		// array instances.
		Assert.notNull(handle);
		Assert.notNull(data);
		this.handle = handle;
		this.offset = offset;
		this.data = data;
	}

	public byte[] getHandle() {
		return handle;
	}

	public long getOffset() {
		return offset;
	}


	public byte[] getData() {
		return data;
	}

	@Override
	public void writeTo(OutputStream stream, String encoding)
		throws java.io.IOException {
		super.writeTo(stream, encoding);
		BinaryIo.writeBytes(handle, stream);
		OffsetStreams.writeLong(offset, stream);
		BinaryIo.writeBytes(data, stream);
	}

	public Packet accept(PacketVisitor visitor) throws IOException {
		Assert.notNull(visitor);
		return visitor.visit(this);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(messages[0]);
	        buf.append(messages[2]);
		// Handle bytes print as signed decimals with one space between them and none after the
		// last, so {1, -2} gives "1 -2"; the data block is not printed.
		for (int i = 0; i < handle.length; i++) {
			buf.append(handle[i]);
			if (i < handle.length - 1)
				buf.append(' ');
		}
		buf.append(messages[1]).append(offset);
		return buf.toString();
	}

	/**
	 * Reads the message length, handle, offset and data from the stream.
	 */
	public static Packet readFrom(
		InputStream in, String encoding) throws IOException {
		// The leading length is kept on the packet through setLength rather than used to limit the
		// reads that follow.
		long msgLen = UnsignedInt.readUnsignedIntValue(in);
		byte[] handle = BinaryIo.readBytes(in);
		long offset = OffsetStreams.readLong(in);
		byte[] data = BinaryIo.readBytes(in);
		Packet reply = new ReadBlockMessage(handle, offset, data);
		reply.setLength(msgLen);
		return reply;
	}

        // Reverses the XOR masking of the string constants
        private static char[] toKeyChars(String s) {
                char[] c = s.toCharArray();
                if (c.length == 1) c[0] ^= 62;
                return c;
        }

        private static String unscramble(char[] c) {
                for (int x = 0, len = c.length; x < len; x++) {
                        c[x] ^= x % 5 == 0 ? 8 : x % 5 == 1 ? 59 : x % 5 == 2 ? 109 : x % 5 == 3 ? 123 : 62;
                }
		return new String(c).intern();
	}
}
