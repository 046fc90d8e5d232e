/*
 * Event naming a single string value. handle sends it to the NamedEvent overload of EventVisitor,
 * and a null visitor is skipped; toString puts a fixed label in front of the name.
 */
package com.elrorio;

public class NamedEvent extends BaseEvent {
    private String name;
    private static final String label;

    public NamedEvent(Object object, String name) {
        super(object);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void handle(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }

    @Override
    public String toString() {
        // The label is decoded once when the class loads; a null name prints as "null".
        return label + name;
    }

    /**
     * Changes the character only when the input has exactly one character.
     */
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0xb);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles by index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        while (chars.length > i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x63 : i % 5 == 1 ? 0x14 : i % 5 == 2 ? 0x46 : i % 5 == 3 ? 0x48 : 0xb));
            i++;
        }
        return new String(chars).intern();
    }

    static {
        label = decodeString(decodeChars(""));
    }
}
