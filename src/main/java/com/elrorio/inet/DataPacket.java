/*
 * A byte record with a caller-chosen type code followed by raw data bytes, which can be written to
 * either an OutputStream or a DataWriter2. In both writeTo overloads the base class writes first,
 * and then the data array is appended as it is. accept returns a BooleanVisitor's verdict, and
 * toString joins a fixed label with the type code.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.inet.expect.DataWriter2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DataPacket is a packet carrying raw data bytes.
 */
public class DataPacket extends ByteRecordBase implements Visitable2 {

	private static final String
	decodedStrings = xorDecode(xorChars(""));

	/**
	 * Stored by reference and never null after construction.
	 */
	private final byte[] data;

	public DataPacket(int type, byte[] data) {
		super(type);
		Assert.notNull(data);
		this.data = data;
	}

	public byte[] getData() {
		return this.data;
	}

	@Override
	public void writeTo(OutputStream stream) throws IOException {
		// The base record is written before the payload; swapping these two calls would put the
		// data ahead of whatever the base writes.
		super.writeTo(stream);
		stream.write(this.data);
	}

	@Override
	public void writeTo(DataWriter2 writer) throws IOException {
		super.writeTo(writer);
		// writeRawBytes gets the whole array, in the same order as the stream overload.
		writer.writeRawBytes(this.data);
	}

	public boolean accept(BooleanVisitor visitor) {
		return visitor.visit(this);
	}

	@Override
	public String toString() {
		// typeCode is the field from ByteRecordBase, so a packet built with type 5 prints the
		// label followed by 5.
		return decodedStrings + this.typeCode;
	}

    /**
     * A single-char input is XORed with a constant, and other lengths are returned unchanged.
     */
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo five and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
