/*
 * A fixed set of three message-type constants, each wrapping a String, with lookup by that string.
 * fromValue maps an exact string back to its shared constant. equals, hashCode and toString all
 * delegate to the wrapped string, so two instances are equal exactly when their strings match.
 * OTHER's string is decoded during static initialisation, so toKeyChars and decode run while that
 * constant is being built.
 */
package com.elrorio.inet;

public final class MessageType {

    public static final MessageType ONE = new MessageType("1");
    public static final MessageType TWO = new MessageType("2");
    public static final MessageType OTHER = new MessageType( decode(toKeyChars("")));
    private final String value;

	/**
	 * Matching uses String.equals, so it is case-sensitive. A null or unknown value returns null
	 * rather than throwing.
	 */
	public static MessageType fromValue(String value) {
		if (ONE.value.equals(value))  return ONE;
		if (TWO.value.equals(value))  return TWO;
		if (OTHER.value.equals(value))  return OTHER;
		return null;
	}

    /**
     * Private, so the three constants declared here are the only instances this class creates.
     */
    private MessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)  {
            return true;
        }

        // null and objects of any other class are never equal to a MessageType.
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        }

        MessageType messageType = (MessageType) obj;
        return value.equals(messageType.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Only a one-char input is flipped with 0x79; other lengths pass unchanged.
     */
    private static char[] toKeyChars(String keyChars) {
        char[] chars = keyChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)0x79);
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
                    key = 94;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
