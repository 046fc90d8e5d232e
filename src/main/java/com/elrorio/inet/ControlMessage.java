package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ControlMessage extends ByteRecordBase implements ChannelVisitable {

    public static final int TYPE = 82;

    public static ControlMessage readFrom(InputStream in) {
        Assert.notNull(in);
        return new ControlMessage();
    }


    public ControlMessage() {
        super(82);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
    }

    public void accept(ChannelPacketVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return description;
    }

    private static final String description = xorDecode(xorChars(""));

    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 47;
        }
        return chars;
    }

    // XOR-decodes a stored string constant in place
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= getCipherKey(i);
        }
        return new String(chars).intern();
    }

    private static int getCipherKey(int i) {
        int result;
        switch (i % 5) {
            case 0:
                result = 86;
                break;

            case 1:
                result = 2;
                break;

            case 2:
                result = 57;
                break;

            case 3:
                result = 94;
                break;

            default:
                result = 47;
                break;
        }
        return result;
    }
}
