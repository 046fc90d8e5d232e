package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec implements Codec2
{
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public String getName() { 
        return strings[1]; 
    }

    public Class getMessageClass() { 
        return StringMessage.class; 
    }

    public String getHelp(){ 
        return strings[0]; 
    }

    public boolean isEnabled() { 
        return false; 
    }

    public void write(PendingMessage msg, OutputStream out) 
          throws IOException
    {
        StringMessage stringMsg = (StringMessage)msg;

        MessageIo.writeField(getName(), strings[2], false, false, out);
        MessageIo.writeField(stringMsg.getValue(), strings[2], false, true, out);
    }

    public PendingMessage read(Session s, InputStream in) 
          throws IOException
    {
        String type = MessageIo.readField(in, false, strings[2]);

        if (!type.equalsIgnoreCase(getName()))
            return null;

        String value = MessageIo.readField(in, true, strings[2]);

        return new StringMessage(s, value);
    }

    private static char[] decodeChars(String s_9999) {
        char[] c = s_9999.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 10);
        }
        return c;
    }

    private static String decodeString(char[] s_9997) {
        int v = 0;
        int l = s_9997.length;
        char[] t = s_9997;
        while (l > v) {
            switch (v % 5) {
                case 0: t[v] = (char)(t[v] ^ 65); break;
                case 1: t[v] = (char)(t[v] ^ 1); break;
                case 2: t[v] = (char)(t[v] ^ 32); break;
                case 3: t[v] = (char)(t[v] ^ 28); break;
                default: t[v] = (char)(t[v] ^ 10); break;
            }
            v++;
        }
        return new String(t).intern();
    }
}
