/*
 * A PendingMessage that carries one string value for a Session. It can be built from plain text or
 * from a MessageType, whose toString supplies the value. getParametersString puts a label decoded
 * at class load in front of the value. accept hands the message to a HostEvent handler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NamedStringMessage extends PendingMessage {

	private final String value;

    /**
     * Index 1 is the name; index 0 is the label placed before the value.
     */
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

    public NamedStringMessage(Session connection, String value) {
        super(connection);
		// The value is not checked, so null is stored and prints as "null" in getParametersString.
		this.value = value;
	}

	public NamedStringMessage(Session connection, MessageType value) {
		// A null MessageType throws NullPointerException here, before any field is set.
		this(connection, value.toString());
	}

	public String getValue() {
		return value;
	}

	@Override
	public String getName() {
        return strings[1];
	}

	@Override
	public String getParametersString() {
		return strings[0] + value;
	}

	/**
	 * The handler must be a HostEvent; any other type fails with ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((HostEvent) handler).handle(this);
	}

    /**
     * Only a one-char input is flipped with 0x0F; other lengths pass unchanged.
     */
    private static char[] toKeyChars(String keyChars) {
        char[] chars = keyChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)0x0F);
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
                    key = 103;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
