package com.elrorio;

/**
 * Carries one string value from a source through BaseEvent's visitor dispatch. handle passes the
 * event to the visitor's overload for this type and does nothing for a null visitor. toString
 * appends the value after a constant prefix, so a null value prints as "null".
 */
public class MessageEvent2 extends BaseEvent {

    private String value;
    private static final String toStringPrefix = decode(prepare(""));

    public MessageEvent2(Object source, String value) {
        super(source);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void handle(EventVisitor v) {
        // A null visitor is skipped silently, not reported.
        if (v != null) {
            v.visit(this);
        }
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(toStringPrefix);
        sb.append(value);
        return sb.toString();
    }

    /**
     * A single-character input is XORed with this class's mask; other inputs are returned as their
     * unchanged char array.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // Reverses the XOR masking applied to embedded string constants.
    private static String decode(char[] chars) {
        // Index i uses the key for i % 5, for example index 6 uses key 48. The decoded String is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
