/*
 * A Packet with type code 15 whose payload is a path string. readFrom reads a four-byte unsigned
 * length and then the string in the given charset. writeTo writes the Packet part and then the
 * string, and accept passes the record to a PacketVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathRecord extends Packet implements VisitablePacket {
    public static final int TYPE_CODE = 15;

    private final String path;

    public static Packet readFrom(InputStream input, String charsetName) throws IOException {
        // UnsignedInt combines four bytes, most significant first, into a long between 0 and
        // 4294967295; for example, bytes 00 00 01 00 give 256.
        long length = UnsignedInt.readUnsignedIntValue(input);

        return new PathRecord(length, BinaryIo.readString(input, charsetName));
    }

    /**
     * Only readFrom uses this constructor. It records the length read from the stream through
     * setLength after the path has been checked and stored.
     */
    private PathRecord(long length, String path) {
        this(path);

        setLength(length);
    }

    public PathRecord(String path) {
        super(TYPE_CODE);

        Assert.notNull(path);

        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream output, String charsetName) throws IOException {
        super.writeTo(output, charsetName);

        BinaryIo.writeString(path, charsetName, output);
    }

    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);

        // Double dispatch: the Packet returned is whatever the visitor's visit overload for
        // PathRecord returns.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return label + path;
    }

    private static final String label = unscramble(toKeyChars(""));

    private static char[] toKeyChars(String chars) {
        char[] keyChars = chars.toCharArray();

        if (keyChars.length == 1) {
            keyChars[0] ^= 45;
        }

        return keyChars;
    }

    private static String unscramble(char[] mask) {
        int i = 0;
        for(int n = mask.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    mask[i] ^= 83;
                    break;
                case 1:
                    mask[i] ^= 9;
                    break;
                case 2:
                    mask[i] ^= 5;
                    break;
                case 3:
                    mask[i] ^= 107;
                    break;
                default:
                    mask[i] ^= 45;
            }
        }
        return (new String(mask)).intern();
    }
}
