/*
 * A PendingMessage that carries one string value, which Assert.isValidString must accept at
 * construction. Its name and the label printed before the value are decoded at class load. accept
 * passes the message to a ValueMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueMessage extends PendingMessage {

	private final String value;
    private static final String[] strings;

    static {
        String[] values = new String[2];
        values[0] = decode(
                toKeyChars("")
        );
        values[1] = decode(
                toKeyChars("")
        );
        strings = values;
    }

    public ValueMessage(Session connection, String value) {
        super(connection);
		// The check runs after super(connection), so a rejected value fails only once the
		// PendingMessage part has been built.
		Assert.isValidString(value);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String getName() {
		return strings[0];
	}

	@Override
	public String getParametersString() {
		// The label comes first, then the value exactly as stored.
		return strings[1] + value;
	}

	/**
	 * Any handler other than a ValueMessageHandler fails with ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((ValueMessageHandler) handler).handle(this);
	}

    /**
     * Only a one-char input is flipped with 0x45; other lengths pass unchanged.
     */
    private static char[] toKeyChars(String keyChars) {
        char[] chars = keyChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)0x45);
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
                    key = 93;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
