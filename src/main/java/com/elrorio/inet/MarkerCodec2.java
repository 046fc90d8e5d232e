package com.elrorio.inet;

import com.elrorio.inet.codec.Codec2;
import com.elrorio.inet.codec.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MarkerCodec2 implements Codec2 {

    public MarkerCodec2() {
    }

    public String getTag() {
        return strings[3];
    }

    public Class getDataClass() {
        return NoParamEvent2.class;
    }

    public String getDescription() {
        return strings[2];
    }

    public boolean hasBody() {
        return false;
    }

    public void write(Message message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(), getDataClass(), strings[0]);
        MessageIo.write(getTag(), strings[1], false, false, out);
    }

    public Message read(Session session, InputStream in) throws IOException {
        String tag = MessageIo.read(in, false, strings[1]);
        if (!tag.equalsIgnoreCase(getTag()))
            return null;
        else
            return new NoParamEvent2(session);
    }

    private static final String[] strings = new String[] {xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))};

    private static char[] xorChars(String s) {
        char[] enc = s.toCharArray();
        if (enc.length == 1)
            enc[0] ^= 0x11;
        return enc;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorString(char[] enc) {
        int len = enc.length;
        for (int i = 0; i < len; i++)
            switch (i % 5) {
            case 0: // '\0'
                enc[i] ^= 0x40;
                break;

            case 1: // '\001'
                enc[i] ^= 0x4e;
                break;

            case 2: // '\002'
                enc[i] ^= 0x5a;
                break;

            case 3: // '\003'
                enc[i] ^= 0x1e;
                break;

            case 4: // '\004'
                enc[i] ^= 0x11;
                break;
            }

        return new String(enc).intern();
    }

}
