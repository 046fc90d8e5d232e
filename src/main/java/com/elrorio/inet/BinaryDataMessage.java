/*
 * A PendingMessage that carries raw bytes for a Session and offers a text view of them. The String
 * constructor encodes text through StringTools using the name in strings[0], and getText decodes
 * the stored bytes with that same name, so text round-trips through the shared entry.
 * getParametersString joins the message id with the decoded text. accept hands the message to a
 * BinaryMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class BinaryDataMessage extends PendingMessage {

	private final byte[] data;
    /**
     * Built once at class load. Index 0 goes to StringTools for encoding and decoding, 1 and 2
     * surround the id in getParametersString, and 3 is the name.
     */
    private static final String[] strings;

    static {
        String[] values = new String[4];
        values[0] = decode(
                toKeyChars("")
        );
        values[1] = decode(
                toKeyChars("")
        );
        values[2] = decode(
                toKeyChars("")
        );
        values[3] = decode(
                toKeyChars("")
        );
        strings = values;
    }

    public BinaryDataMessage(Session connection, byte[] data) {
        super(connection);
		Assert.notNull(data);
		// The array is stored as given, so later changes made by the caller show through getData
		// and getText.
		this.data = data;
	}

	public BinaryDataMessage(Session connection, String text) {
		this(connection, StringTools.encode(text, strings[0]));
	}

	/**
	 * Returns the stored array itself, so callers can change the message contents.
	 */
	public byte[] getData() {
		return data;
	}

	public String getText() {
		return StringTools.decode(data, strings[0]);
	}

	@Override
	public String getName() {
		return strings[3];
	}

	@Override
	public String getParametersString() {
		// getText runs on each call, decoding the bytes again every time.
		return strings[1] + id + strings[2] + getText();
	}

	/**
	 * The handler must be a BinaryMessageHandler; any other type fails with ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((BinaryMessageHandler) handler).handle(this);
	}

    /**
     * Only a one-char input is flipped with 0x48; other lengths reach decode unchanged.
     */
    private static char[] toKeyChars(String keyChars) {
        char[] chars = keyChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)0x48);
        }

        return chars;
    }

    // XORs every char with a key that cycles over five values
    private static String decode(char[] chars) {
        // i % 5 picks the key, so positions 0, 5 and 10 share one key. Interning makes equal texts
        // share one String.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
