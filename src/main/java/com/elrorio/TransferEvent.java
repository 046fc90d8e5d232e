package com.elrorio;

/**
 * Describes a transfer of a named item at a location, over a range given by offset and length,
 * plus a boolean exposed by getFlag. handle passes the event to a non-null visitor. toString lists
 * name, offset, length and location between four constants, and the boolean is left out.
 */
public class TransferEvent extends BaseEvent {

    private String name, location;
    private long offset, length;
    /**
     * Stays false unless the six-argument constructor sets it from its ftp parameter.
     */
    private boolean flag = false;
    /**
     * The four constants are resolved at class load; toString uses them in the order 1, 0, 3, 2.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    /**
     * This constructor leaves flag at its default of false.
     */
    public TransferEvent(Object source, String name, String location, long offset, long length) {
        super(source);
        this.name = name;
        this.location = location;
        this.offset = offset;
        this.length = length;
    }

    public TransferEvent(Object source, String name, String location, long offset, long length, boolean ftp) {
        super(source);
        this.name = name;
        this.location = location;
        this.offset = offset;
        this.length = length;
        this.flag = ftp;
    }

    public String getName() {
        return name;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getLocation() {
        return location;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    @Override
    public void handle(EventVisitor v) {
        // A null visitor makes handle do nothing.
        if (v != null) {
            v.visit(this);
        }
    }

    @Override
    public String toString() {
        // The order of the fields is fixed: name, offset, length, then location.
        final StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(name);
        sb.append(strings[0]);
        sb.append(offset);
        sb.append(strings[3]);
        sb.append(length);
        sb.append(strings[2]);
        sb.append(location);
        return sb.toString();
    }

    /**
     * A single-character input is XORed with this class's mask; other lengths are returned as they
     * are.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // Reverses the XOR masking applied to embedded string constants.
    private static String decode(char[] chars) {
        // Index i uses the key for i % 5, for example index 4 gives key 50. The decoded String is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
