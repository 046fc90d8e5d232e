/*
 * A pending message that wraps a non-null byte block without copying it and shows it in logs as a
 * name plus the inherited id and a hex dump. The three display strings are built once at class
 * load through xorChars and xorDecode. accept routes the block to a BlockVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * DataBlock is a command carrying a block of data.
 */
public final class DataBlock extends PendingMessage {
	/**
	 * Held by reference: the constructor stores the caller's array, and getData hands out that
	 * same array.
	 */
	private final byte[] data;

	private static final String[]
	decodedStrings = {xorDecode(xorChars("")), xorDecode(xorChars("")),
			xorDecode(xorChars(""))};

	public DataBlock(Session session, byte[] data) {
		super(session);
		Assert.notNull(data);
		this.data = data;
	}

	public byte[] getData() {
		return this.data;
	}

	@Override
	public String getName() {
		return decodedStrings[2];
	}

	@Override
	public String getParametersString() {
		// The number of bytes dumped is whatever displayLength returns for the full length, always
		// starting at index 0.
		return decodedStrings[1] + this.id + decodedStrings[0] + HexFormat
				.formatData(this.data, 0, this.displayLength(this.data.length));
	}

	/**
	 * Casts the handler, so a handler that is not a BlockVisitor fails with ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((BlockVisitor)handler).visit(this);
	}


    /**
     * A single-char input is XORed with a constant, and other lengths pass through unchanged.
     */
    private static char[] xorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo five, then interns the string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
