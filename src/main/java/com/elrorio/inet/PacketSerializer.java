package com.elrorio.inet;


import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketSerializer implements ExchangeMethod {

    private static final String typeCheckMessage = fromKeyedChars(toKeyedChars(""));

    public int getId() {
        return 82;
    }

    public Class[] getMessageClasses() {
        return new Class[]{EmptyMessage.class};
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(), EmptyMessage.class, typeCheckMessage);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        return new EmptyMessage(session);
    }

    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 112;
        }
        return chars;
    }

    // XOR-decodes a stored string constant in place
    private static String fromKeyedChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= getCipherKey(i);
        }
        return new String(chars).intern();
    }

    private static int getCipherKey(int i) {
        int result;
        switch (i % 5) {
            case 0:
                result = 21;
                break;

            case 1:
                result = 72;
                break;

            case 2:
                result = 50;
                break;

            case 3:
                result = 14;
                break;

            default:
                result = 112;
                break;
        }
        return result;
    }
}
