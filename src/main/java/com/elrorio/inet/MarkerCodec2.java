package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MarkerCodec2 implements Codec2 {

    public MarkerCodec2() {
    }

    public String getName() {
        return strings[3];
    }

    public Class getMessageClass() {
        return NoParamEvent2.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(), getMessageClass(), strings[0]);
        MessageIo.writeField(getName(), strings[1], false, false, out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        String tag = MessageIo.readField(in, false, strings[1]);
        if (!tag.equalsIgnoreCase(getName()))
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
