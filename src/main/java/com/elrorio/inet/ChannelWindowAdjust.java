package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelWindowAdjust extends ByteRecordBase implements ChannelVisitable, Dispatchable
{
    public static final int MESSAGE_TYPE = 93;
    private final long recipientChannel;
    private final long bytesToAdd;

    public static ChannelWindowAdjust readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);
        long recipient = UnsignedInt.readUnsignedIntValue(in);
        long bytesToAdd = UnsignedInt.readUnsignedIntValue(in);
        return new ChannelWindowAdjust(recipient, bytesToAdd);
    }

    public ChannelWindowAdjust(long recipientChannel, long bytesToAdd)
    {
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);
        UnsignedInt.writeUnsignedIntChecked(recipientChannel, out);
        UnsignedInt.writeUnsignedIntChecked(bytesToAdd, out);
    }

    public long getRecipientChannel() { return recipientChannel; }

    public long getBytesToAdd() { return bytesToAdd; }

    public void accept(ChannelPacketVisitor visitor)
    {
        Assert.notNull(visitor);
        visitor.visit(recipientChannel, this);
    }

    public void accept(ControlVisitor visitor)
    {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(strings[2]+recipientChannel);
        buffer.append(strings[1]+bytesToAdd);
        return buffer.toString();
    }

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    private static char[] xorChars(String s_9999) {
        char[] c = s_9999.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 47);
        }
        return c;
    }

    private static String xorDecode(char[] s_9997) {
        int v = 0;
        int l = s_9997.length;
        char[] t = s_9997;
        while (l > v) {
            switch (v % 5) {
                case 0: t[v] = (char)(t[v] ^ 5); break;
                case 1: t[v] = (char)(t[v] ^ 39); break;
                case 2: t[v] = (char)(t[v] ^ 120); break;
                case 3: t[v] = (char)(t[v] ^ 42); break;
                default: t[v] = (char)(t[v] ^ 47); break;
            }
            v++;
        }
        return new String(t).intern();
    }
}
