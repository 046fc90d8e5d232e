/*
 * Packet of type 4 carrying a handle as a byte array. readFrom parses an unsigned length followed
 * by the handle bytes and records the length through the private constructor. The public
 * constructor builds an outgoing packet, and writeTo appends the handle after the superclass
 * output. accept passes the packet to a PacketVisitor and returns whatever the visitor returns;
 * toString lists the handle bytes as signed decimals.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandleMessage extends com.elrorio.inet.client.Packet implements VisitablePacket {

    /**
     * Equals the 4 passed to super in the constructor; the two must stay in step.
     */
    public static final int typeCode = 4;

    private final byte[] handle;

    private static final String[] strings = {
        unscramble(toKeyChars("")),
        unscramble(toKeyChars(""))
    };

    public static com.elrorio.inet.client.Packet readFrom(InputStream input, String charsetId) throws IOException {
        // The length is read before the handle, so the stream must hold them in that order;
        // charsetId is not used here.
        long length = UnsignedInt.readUnsignedIntValue(input);
        byte[] handle = BinaryIo.readBytes(input);
        return new FileHandleMessage(length, handle);
    }

    private FileHandleMessage(long length, byte[] handle) {
        // Chains to the public constructor, so parsed handles also go through the null check.
        this(handle);
        setLength(length);
    }

    public FileHandleMessage(byte[] handle) {
        super(4);
        Assert.notNull(handle);

        this.handle = handle;
    }

    public byte[] getHandle() {
        return this.handle;
    }

    @Override
    public void writeTo(OutputStream output, String charsetId) throws IOException {
        super.writeTo(output, charsetId);

        // The handle bytes follow whatever the superclass writes, matching the length-then-handle
        // order that readFrom expects.
        BinaryIo.writeBytes(this.handle, output);
    }

    public com.elrorio.inet.client.Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);

        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // Read once per call. When it is true the loop stops after the first byte, so a handle of
        // {1, 2, 3} renders as "1 " with its trailing space.
        boolean bln = ArgumentList.singlePass;
        StringBuffer buffer = new StringBuffer(strings[1]);
        buffer.append(strings[0]);

        for (int i = 0; i < this.handle.length; i++) {
            // Appended as a signed decimal, so the byte 0xFF appears as -1.
            buffer.append(this.handle[i]);
            // Puts a separator after every byte except the last.
            if (i < this.handle.length - 1) {
                buffer.append(' ');
            }
            if (bln) {
                break;
            }
        }
        return buffer.toString();
    }

    // Applies the single-character key to one-character strings
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 'N'));
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-step key
    private static String unscramble(char[] chars) {
        int end = chars.length;
        char[] array = chars;

        for (int i = 0; i < (end = end); i++) {
            array[i] = ((char) (chars[i] ^ keyShift(i)));
        }
        return new String(array).intern();
    }

    /**
     * Five-step cycle; for example, index 8 gives 8 % 5 = 3 and uses 87.
     */
    private static int keyShift(int idx) {
        switch (idx % 5) {
            case 0:
                return 10;
            case 1:
                return 54;
            case 2:
                return 82;
            case 3:
                return 87;
        }
        return 78;
    }

}
