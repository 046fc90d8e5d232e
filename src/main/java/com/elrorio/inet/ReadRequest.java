package com.elrorio.inet;

import com.elrorio.inet.client.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read request packet with a handle, offset and length.
 */
public class ReadRequest extends Packet implements VisitablePacket {

    public static final int TYPE_ID = 5;
    private static final String[] labels = {
            unscramble(toKeyChars("")),
            unscramble(toKeyChars("")),
            unscramble(toKeyChars("")),
            unscramble(toKeyChars(""))
    };

    /**
     * Read message from input stream.
     *
     * @param stream stream to read from
     * @param packetName packet name
     * @return read message
     * @throws java.io.IOException upon I/O error
     */
    public static Packet readFrom(InputStream stream, String packetName) throws IOException {
        long length = UnsignedInt.readUnsignedIntValue(stream);
        byte[] handle = BinaryIo.readBytes(stream);
        long offset = OffsetStreams.readLong(stream);
        int len = UnsignedInt.readIntValue(stream);
        return new ReadRequest(length, handle, offset, len);
    }

    private final byte[] handle;
    private final long offset;
    private final int length2;

    /**
     * Constructs new message with the specified data.
     *
     * @param length request length
     * @param handle request handle
     * @param offset request offset
     * @param length2 request length
     */
    public ReadRequest(long length, byte[] handle, long offset,
               int length2) {
        this(handle, offset, length2);
        this.setLength(length);
    }

    /**
     * Constructs new message with the specified data.
     *
     * @param handle request handle
     * @param offset request offset
     * @param length2 request length
     */
    public ReadRequest(byte[] handle, long offset, int length2) {
        super(TYPE_ID);
        Assert.notNull(handle);

        this.handle = handle;
        this.offset = offset;
        this.length2 = length2;
    }

    /**
     * Returns request handle.
     *
     * @return request handle
     */
    public byte[] getHandle() {
        return handle;
    }

    /**
     * Returns request offset.
     *
     * @return request offset
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Returns length value.
     *
     * @return length value
     */
    public int getLen() {
        return length2;
    }

    /**
     * Writes fields of current message to specified stream.
     *
     * @param stream output stream
     * @param packetName packet name
     * @throws java.io.IOException if any I/O error occurs.
     */
    @Override
    public void writeTo(OutputStream stream, String packetName) throws IOException {
        super.writeTo(stream, packetName);

        BinaryIo.writeBytes(handle, stream);
        OffsetStreams.writeLong(offset, stream);
        UnsignedInt.writeInt(length2, stream);
    }

    /**
     * Implements portable "double dispatch" - it provides ability
     * to call type-specific message handler.
     *
     * @param pv message visitor
     * @return response message
     * @throws java.io.IOException in case of I/O error
     */
    public Packet accept(PacketVisitor pv) throws IOException {
        Assert.notNull(pv);

        return pv.visit(this);
    }

    /**
     * String representation of this object.
     *
     * @return string representation of this object
     */
    @Override
    public String toString() {
        boolean debug = ArgumentList.flag;
        StringBuffer result = new StringBuffer();

        result.append(labels[1]);
        result.append(labels[3]);
        for (int i = 0; i < handle.length; i++) {
            result.append(handle[i]);
            if (i < handle.length - 1)
                result.append(' ');
            if (debug)
                break;
        }
        result.append(labels[0]).append(offset);
        result.append(labels[2]).append(length2);
        return result.toString();
    }

    private static char[] toKeyChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 39;
        return chars;
    }

    private static String unscramble(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 0x6;
                    break;
                case 1:
                    decrypted[i] ^= 0x4f;
                    break;
                case 2:
                    decrypted[i] ^= 0x33;
                    break;
                case 3:
                    decrypted[i] ^= 0xa;
                    break;
                default:
                    decrypted[i] ^= 0x27;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
