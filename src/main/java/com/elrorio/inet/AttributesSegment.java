/*
 * Wraps an ArgumentList as a packet with code 105. readFrom reads an unsigned-int length and then
 * the list, and stores that length on the new packet. writeTo lets the Packet superclass write its
 * part first and then appends the list. toString puts a label in front of the list; the label is
 * built once, at class load, by the two private helpers.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttributesSegment extends Packet {

    public static final int ATTRIBUTES_CODE = 105;

    private final ArgumentList attrs;

    private final static String label = xorDecode(xorChars(""));

    /**
     * The length comes before the list on the stream. It is kept through setLength, not worked out
     * again from the list.
     */
    public static Packet readFrom(InputStream in, String encoding) throws IOException {
        long length = UnsignedInt.readUnsignedIntValue(in);
        Packet packet = new AttributesSegment(ArgumentList.read(in, encoding));
        packet.setLength(length);
        return packet;
    }

    public AttributesSegment(ArgumentList attrs) {
        super(ATTRIBUTES_CODE);
        // A null list is refused here, so getAttrs, writeTo and toString can use attrs without
        // checking it.
        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public ArgumentList getAttrs() { return attrs; }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The Packet part always goes out before the attribute list, whose own encoding follows
        // it.
        super.writeTo(out, encoding);
        attrs.write(out, encoding);
    }

    @Override
    public String toString() { return label + attrs; }

    /**
     * Only a one-character input is flipped with a fixed value; empty or longer inputs come back
     * unchanged.
     */
    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) { chars[0] ^= '\\'; }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index mod 5, so positions 0, 5 and 10
     * share one key. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length, i;
        for (i = 0, length = chars.length; length > i; i++) {
            char c;
            switch(i % 5) {
                case 0: c = 88; break;
                case 1: c = 109; break;
                case 2: c = 18; break;
                case 3: c = 86; break;
                default: c = 92;
            }
            chars[i] ^= c;
        }
        return new String(chars).intern();
    }
}
