package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCodec3 implements Codec2 {

    public StringCodec3() {
    }

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return ValueParamEvent.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        ValueParamEvent event = (ValueParamEvent) message;
        MessageIo.writeField(getName(), strings[1], false, false, out);
        MessageIo.writeField(event.getParameter(), strings[1], false, true, out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        String tag = MessageIo.readField(in, false, strings[1]);
        if (!tag.equalsIgnoreCase(getName()))
            return null;
        String parameter = MessageIo.readField(in, true, strings[1]);
        return new ValueParamEvent(session, parameter);
    }

    private static final String strings[] = {
        xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars(""))
    };

    private static char[] xorChars(String s)
    {
        char enc[] = s.toCharArray();
        if(enc.length == 1)
            enc[0] ^= 0x3e;
        return enc;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorString(char enc[])
    {
        for(int i = 0; i < enc.length; i++)
            switch(i % 5)
            {
            case 0: // '\0'
                enc[i] ^= 0x46;
                break;

            case 1: // '\001'
                enc[i] ^= 0xa;
                break;

            case 2: // '\002'
                enc[i] ^= 0x11;
                break;

            case 3: // '\003'
                enc[i] ^= 0x1f;
                break;

            case 4: // '\004'
                enc[i] ^= 0x3e;
                break;
            }

        return (new String(enc)).intern();
    }

}
