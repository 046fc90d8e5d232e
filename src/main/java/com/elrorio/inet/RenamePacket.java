/*
 * Packet of type 18 carrying an old path and a new path as strings. writeTo emits the Packet
 * header, then oldPath, then newPath in the given encoding, and readFrom reads a length followed
 * by the two strings in that same order. readFrom and toString also share the public static
 * debugFlag and AbstractEvent.counter: toString raises the counter while the flag is set, and
 * readFrom inverts the flag whenever the counter is non-zero.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RenamePacket extends Packet implements VisitablePacket {

    public static final int TYPE_ID = 18;
    
    private final String oldPath;
    
    private final String newPath;
    
    public static boolean debugFlag = false;

    public static Packet readFrom(InputStream in, String encoding) throws IOException {
        // The flag is sampled on entry, and the inversion below is based on that sampled value.
        boolean d = debugFlag;
        long length = UnsignedInt.readUnsignedIntValue(in);
        String oldPath = BinaryIo.readString(in, encoding);
        String newPath = BinaryIo.readString(in, encoding);
        Packet packet = new RenamePacket(oldPath, newPath);
        packet.setLength(length);

        // With counter 0 the flag keeps its value; once the counter is non-zero, each readFrom
        // flips it, false to true to false.
        if (AbstractEvent.counter != 0) {
            debugFlag = !d;
        }
        return packet;
    }

    public RenamePacket(String oldPath, String newPath) {
        super(TYPE_ID);
        Assert.notNull(oldPath);
        Assert.notNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        // Must stay in the order readFrom uses, which reads oldPath first.
        BinaryIo.writeString(oldPath, encoding, out);
        BinaryIo.writeString(newPath, encoding, out);
    }

    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        // The visitor must implement RenameVisitor2; any other PacketVisitor fails the cast with
        // ClassCastException.
        return ((RenameVisitor2) visitor).visit(this);
    }

    @Override
    public String toString() {
        boolean d = debugFlag;
        StringBuffer b = new StringBuffer();
        b.append(strings[1]);
        b.append(strings[2]).append(oldPath);
        b.append(strings[0]).append(newPath);
        String result = b.toString();

        // The flag is read once on entry, so each call made while it is set raises the counter by
        // one.
        if (d) {
            AbstractEvent.counter++;
        }

        return result;
    }

    private static final String[] strings = new String[3];
    static {
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
    }

    // Reverses the XOR masking of an embedded string constant.
    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 17);
        }

        return chars;
    }

    private static String decodeString(char[] encodedString) {
        char[] decodedString = encodedString;

        for (int i = 0, n = decodedString.length; i < n; i++) {
            // The key cycles by index modulo 5 through 42, 70, 49, 37 and 17, XORing the passed
            // array in place before the result is interned.
            switch (i % 5) {
                case 0:
                    decodedString[i] = (char) (decodedString[i] ^ 42);
                    break;
                case 1:
                    decodedString[i] = (char) (decodedString[i] ^ 70);
                    break;
                case 2:
                    decodedString[i] = (char) (decodedString[i] ^ 49);
                    break;
                case 3:
                    decodedString[i] = (char) (decodedString[i] ^ 37);
                    break;
                default:
                    decodedString[i] = (char) (decodedString[i] ^ 17);
                    break;
            }
        }

        return new String(decodedString).intern();
    }

}
