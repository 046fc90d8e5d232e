package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TaggedLineCodec extends AbstractLineCodec {
    private static final byte typeTag = 2;
    private static final String strings = xorDecode(xorChars(
    		""));

    @Override
    public byte getTypeCode() 
    { 
        return typeTag; 
    }

    @Override
    public Class getType() 
    { 
        return AbortMessage.class; 
    }

    @Override
    public Resource2 read(InputStream in)
          throws IOException
    {
        String line = readLine(in);
        return new AbortMessage(line);
    }

    @Override
    public void write(Resource2 m, OutputStream out)
          throws IOException
    {
        checkType(m);
        AbortMessage abortMessage = (AbortMessage)m;

        byte[] lineBytes = 
                abortMessage
                    .getMessage()
                    .getBytes(strings);

        // tag byte, line bytes, trailing newline
        byte[] msgBytes = new byte[lineBytes.length+2];
        msgBytes[0]     = typeTag;

        System.arraycopy(lineBytes, 0, msgBytes, 1, lineBytes.length);
        msgBytes[msgBytes.length-1] = '\n';

        out.write(msgBytes);
    }

    private static char[] xorChars(String s_9999) {
        char[] c = s_9999.toCharArray();
        if (c.length == 1) {
            c[0] = (char)(c[0] ^ 72);
        }
        return c;
    }

    private static String xorDecode(char[] s_9997) {
        int v = 0;
        int l = s_9997.length;
        char[] t = s_9997;
        while (l > v) {
            switch (v % 5) {
                case 0: t[v] = (char)(t[v] ^ 80); break;
                case 1: t[v] = (char)(t[v] ^ 81); break;
                case 2: t[v] = (char)(t[v] ^ 109); break;
                case 3: t[v] = (char)(t[v] ^ 21); break;
                default: t[v] = (char)(t[v] ^ 72); break;
            }
            v++;
        }
        return new String(t).intern();
    }
}
