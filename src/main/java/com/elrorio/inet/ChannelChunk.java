/*
 * A command that holds a channel number and its own copy of a byte range, and renders itself for
 * logs with the channel as name and a hex dump as parameters. The constructor copies only
 * data[offset..offset+length), so later changes to the caller's array do not reach this object.
 * The dump length comes from displayLength in ByteCommandBase, the text pieces come from the
 * decodedStrings table filled at class load, and accept hands the object to a ChunkVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * ChannelChunk carries a typed chunk of data.
 */
public class ChannelChunk extends ByteCommandBase {

	private final int channel;

	private final byte[] data;

	private static final String[]
	decodedStrings = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

	/*
	* Creates a new ChannelChunk object holding a copy of the given data range.
	*/
	public ChannelChunk(Session session, long id, int channel, byte[] data, int offset, int length) {
		super(session, id);
		this.channel = channel;
		// The copy is sized by length. System.arraycopy throws IndexOutOfBoundsException when
		// offset plus length reaches past the source, and a negative length fails at the
		// allocation with NegativeArraySizeException.
		this.data = new byte[length];
		System.arraycopy(data, offset, this.data, 0, this.data.length);
	}

	public int getChannel() {
		return this.channel;
	}

	/**
	 * Returns the internal array itself, so a caller that modifies it changes this chunk's
	 * content.
	 */
	public byte[] getData() {
		return this.data;
	}

	@Override
	public String getName() {
		// The name is the channel number in decimal, so channel 3 gives "3".
		return Integer.toString(this.channel);
	}

	@Override
	public String getParametersString() {
		// The parameters are a prefix, the id inherited from ByteCommandBase, a separator, and
		// then a hex dump of the first displayLength(data.length) bytes starting at index 0.
		return decodedStrings[1] + this.id + decodedStrings[0] + HexFormat
				.formatData(this.data, 0, this.displayLength(this.data.length));
	}

	@Override
	protected void accept(EventHandler handler) {
		((ChunkVisitor)handler).visit(this);
	}

    /**
     * A single-char input is XORed with a constant, and longer or empty input is left as is.
     */
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    /**
     * Applies a five-key XOR cycle in place, choosing the key by index modulo five, and interns
     * the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
