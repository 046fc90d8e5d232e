/*
 * Packet of type 8 carrying an opaque byte handle. readFrom consumes an unsigned-int length and
 * then the handle bytes, and writeTo emits the Packet header followed by the same bytes. accept
 * hands the packet to a PacketVisitor, whose HandlePacket overload produces the response packet.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandlePacket extends Packet implements VisitablePacket {
    
    public static final int TYPE_ID = 8;
    
    private final byte[] handle;
    
    public static Packet readFrom(InputStream in, String charset) throws IOException {
        // The length is read before the handle and only stored with setLength; how many handle
        // bytes follow is left to BinaryIo.readBytes.
        long length = UnsignedInt.readUnsignedIntValue(in);
        byte[] handle = BinaryIo.readBytes(in);
        Packet packet = new HandlePacket(handle);
        packet.setLength(length);
        return packet;
    }

    public HandlePacket(byte[] handle) {
        super(TYPE_ID);
        Assert.notNull(handle);
        // The array is kept as given, and getHandle returns that same array, so later changes by a
        // caller show up in this packet.
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        BinaryIo.writeBytes(handle, out);
    }

    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        // The static type of this selects the visitor's HandlePacket overload.
        return visitor.visit(this);
    }
    
    @Override
    public String toString() {
        boolean d = ArgumentList.flag;
        StringBuffer stringBuffer = new StringBuffer(strings[1]);

        stringBuffer.append(strings[0]);

        // Bytes print as signed decimals separated by single spaces, so {1, -2, 3} gives "1 -2 3"
        // after the two prefix strings.
        for (int i = 0; i < handle.length; i++) {
            stringBuffer.append(handle[i]);

            if (i < handle.length - 1) {
                stringBuffer.append(' ');
            }

            // When ArgumentList.flag is set the loop stops after the first byte, keeping that
            // byte's trailing space if more bytes exist.
            if (d)
                break;
        }

        return stringBuffer.toString();
    }

    private static final String[] strings = new String[2];
    static {
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
    }

    // Reverses the XOR masking of an embedded string constant.
    private static char[] decodeChars(String encodedString) {
        char[] chars = encodedString.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 9);
        }

        return chars;
    }

    private static String decodeString(char[] encodedString) {
        char[] decodedString = encodedString;

        for (int i = 0, n = decodedString.length; i < n; i++) {
            // Each char is XORed with a key picked by its index modulo 5, running from 98 up to 9
            // at index 4, before the interned String is built.
            switch (i % 5) {
                case 0:
                    decodedString[i] = (char) (decodedString[i] ^ 98);
                    break;
                case 1:
                    decodedString[i] = (char) (decodedString[i] ^ 30);
                    break;
                case 2:
                    decodedString[i] = (char) (decodedString[i] ^ 33);
                    break;
                case 3:
                    decodedString[i] = (char) (decodedString[i] ^ 126);
                    break;
                default:
                    decodedString[i] = (char) (decodedString[i] ^ 9);
                    break;
            }
        }

        return new String(decodedString).intern();
    }
}
