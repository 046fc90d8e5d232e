/*
 * A PendingMessage that carries one long for a Session. Its name and the two labels in
 * getParametersString are decoded once at class load. accept passes the message to a
 * LongMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongValueMessage extends PendingMessage {

	private final long value;
    /**
     * Index 0 is the name. Index 2 comes before the id and index 1 before the value.
     */
    private static final String[] strings;

    static {
        String[] values = new String[3];
        values[0] = decode(
                toKeyChars("")
        );
        values[1] = decode(
                toKeyChars("")
        );
        values[2] = decode(
                toKeyChars("")
        );
        strings = values;
    }

    public LongValueMessage(Session connection, long value) {
        super(connection);
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	@Override
	public String getName() {
		return strings[0];
	}

	@Override
	public String getParametersString() {
		// With id 7 and value 42, the result is strings[2], "7", strings[1], "42". Concatenation
		// formats the long in decimal, so -5 prints as "-5".
		return strings[2] + id + strings[1] + value;
	}

	/**
	 * Any handler other than a LongMessageHandler fails with ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((LongMessageHandler) handler).handle(this);
	}

    /**
     * Only a one-char input is flipped with 0x3B; other lengths pass unchanged.
     */
    private static char[] toKeyChars(String keyChars) {
        char[] chars = keyChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)0x3B);
        }

        return chars;
    }

    // XORs every char with a key that cycles over five values
    private static String decode(char[] chars) {
        // i % 5 picks the key, so positions 0, 5 and 10 share one key. The result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
