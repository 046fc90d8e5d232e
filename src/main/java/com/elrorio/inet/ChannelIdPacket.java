/*
 * Models a packet of type 96 that carries one recipient channel number, written and read as an
 * unsigned int after the part handled by ByteRecordBase. readFrom reads only the channel value, so
 * the caller must already have consumed whatever comes before it in the stream. writeTo lets the
 * superclass write its part first and then appends the channel. The two accept overloads route the
 * packet either to a channel visitor, which also receives the channel number, or to a control
 * visitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelIdPacket extends ByteRecordBase implements ChannelVisitable, Dispatchable {

    public static final int PACKET_TYPE = 96;

    private final long recipientChannel;

    private static final String[] encoded = new String[]{decodeString(decodeChars("")),decodeString(decodeChars(""))};

    /**
     * The stream must be positioned at the channel value, and the new packet's channel is exactly
     * the value read there.
     */
    public static ChannelIdPacket readFrom(InputStream is) throws IOException {        
        Assert.notNull(is);
        long channel = UnsignedInt.readUnsignedIntValue(is);
        return new ChannelIdPacket(channel);
    }

    public ChannelIdPacket(long recipientChannel) {
        super(PACKET_TYPE);
        this.recipientChannel = recipientChannel;    
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        UnsignedInt.writeUnsignedIntChecked(recipientChannel, os);    
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public void accept(ChannelPacketVisitor visitor) {
        Assert.notNull(visitor);
        // The channel number is handed over beside the packet itself, so the visitor gets it
        // without calling getRecipientChannel.
        visitor.visit(recipientChannel, this);
    }

    public void accept(ControlVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append((encoded[1]));
        buffer.append((encoded[0] + recipientChannel));
        return buffer.toString();
    }

    /**
     * Only a one-character array is XORed with 'C' here; empty or longer arrays pass unchanged to
     * decodeString, which then applies its five-character repeating key.
     */
    private static char[] decodeChars(String arg) {
        char[] code = arg.toCharArray();
        if (code.length == 1) {
            code[0] ^= 'C';
        }
        return code;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] code) {
        for (int _i = 0, _j = code.length; _j > _i; _i++) {
            code[_i] ^= "\tS$vC".charAt(_i % 5);
        }
        return new String(code).intern();
    }

}
