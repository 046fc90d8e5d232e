/*
 * Represents a channel request record of type 98, which holds a recipient channel number, a
 * request name, a reply flag and trailing data, and converts it to and from a byte stream.
 * readFrom and writeTo use the same field order: the unsigned channel number, then the name as
 * bytes in the charset named by strings[0], then the reply flag, then the raw data with no length
 * field. writeTo lets the base class write its part first. accept hands the record to a
 * ChannelPacketVisitor. The static strings table is built once at class load by xorChars and
 * xorDecode.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.StreamReader;
import com.elrorio.util.Assert;
import lombok.Getter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelRequest extends ByteRecordBase implements ChannelVisitable {

    public static final int TYPE = 98;

    @Getter
    private final String name;
    private final boolean replyRequested;
    private final long recipientChannel;
    @Getter
    private final byte[] data;

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public static ChannelRequest readFrom(final InputStream in) throws IOException {
        Assert.notNull(in);
        long recipientChannel = UnsignedInt.readUnsignedIntValue(in);
        // The name is decoded with the charset named by strings[0], and writeTo encodes it with
        // the same charset, so the two directions stay symmetric.
        String name = new String(BinaryIo.readBytes(in), strings[0]);
        boolean replyRequested = BooleanValue.readChecked(in);
        // the rest of the stream is the request data
        byte[] data = new byte[in.available()];
        // The data has no length field of its own, so it must stay the last item both here and in
        // writeTo.
        StreamReader.readFully(data, in);
        return new ChannelRequest(recipientChannel, name, replyRequested, data);
    }

    /**
     * Used for requests without a payload: data becomes a zero-length array, so writeTo writes
     * nothing after the flag.
     */
    public ChannelRequest(final long recipientChannel, final String name, final boolean replyRequested) {
        this(recipientChannel, name, replyRequested, new byte[0]);
    }

    /**
     * The data array is stored as given and not copied, so later changes made by the caller show
     * through getData and writeTo.
     */
    public ChannelRequest(final long recipientChannel, final String name, final boolean replyRequested, final byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        Assert.notNull(name);
        this.name = name;
        this.replyRequested = replyRequested;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The order here must match readFrom: channel, name, flag, data.
        UnsignedInt.writeUnsignedIntChecked(recipientChannel, out);
        BinaryIo.writeBytes(name.getBytes(strings[0]), out);
        BooleanValue.writeChecked(replyRequested, out);
        out.write(data);
    }

    public boolean wantReply() {
        return replyRequested;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Only the labels, the name and the reply flag go into the text; the recipient channel and
        // the data are left out.
        buf.append(strings[3]);
        buf.append(strings[1] + name);
        buf.append(strings[2] + replyRequested);
        return buf.toString();
    }

    public void accept(final ChannelPacketVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    /**
     * A one-character input gets an extra XOR with 0x68 before xorDecode; empty or longer inputs
     * pass through unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, so the keys repeat every
     * five characters; for example, index 7 gives 7 % 5 = 2 and key 56. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        int i = 0;
        int len = chars.length;
        while (i < len) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
