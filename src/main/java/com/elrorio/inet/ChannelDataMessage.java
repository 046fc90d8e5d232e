package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelDataMessage extends ByteRecordBase implements ChannelVisitable, Dispatchable {

    public static final int TYPE = 99;

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
    };

    private final long recipientChannel;

    /**
     * Reads the packet from the specified input stream.
     * @param is the input stream to read the packet from.
     * @return the packet read from the specified input stream.
     * @throws IOException if some error occurs while reading the packet.
     */
    public static ChannelDataMessage readFrom(InputStream is) throws IOException {
        Assert.notNull(is);
        long recipientChannel = UnsignedInt.readUnsignedIntValue(is);
        return new ChannelDataMessage(recipientChannel);
    }

    /**
     * Constructs the packet.
     * @param recipientChannel the recipient channel local identifier.
     */
    public ChannelDataMessage(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        UnsignedInt.writeUnsignedIntChecked(recipientChannel, os);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    /**
     * Calls the visitor's method for this packet, passing the recipient channel and itself.
     * @param visitor the visitor to call the method of.
     * @see ChannelPacketVisitor#visit(long, ChannelDataMessage)
     */
    public void accept(ChannelPacketVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(recipientChannel, this);
    }

    /**
     * Calls the visitor's method for this packet, passing itself as a parameter.
     * @param visitor the visitor to call the method of.
     * @see ControlVisitor#visit(ChannelDataMessage)
     */
    public void accept(ControlVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(strings[0]);
        buf.append(strings[1] + recipientChannel);

        return buf.toString();
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) chars[0] ^= 'Q';

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, max = chars.length; i < max; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
