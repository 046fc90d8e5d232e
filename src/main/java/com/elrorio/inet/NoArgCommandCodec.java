package com.elrorio.inet;

import com.elrorio.inet.messages.Message;
import com.elrorio.inet.messages.MessageCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgCommandCodec implements MessageCodec {

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public String getKeyword() { return strings[2]; }
    public Class getMessageClass() { return StartEvent.class; }
    public String getLabel() { return strings[0]; }
    public boolean hasResponse() { return false; }

    public void writeTo(Message message, OutputStream target) throws IOException {
        Assert.areEqual(message.getClass(), getMessageClass(), strings[3]);
        MessageIo.writeToken(getKeyword(), strings[1], false, false, target);
    }

    public Message readFrom(Session session, InputStream source) throws IOException {
        String keyword = MessageIo.readToken(source, false, strings[1]);
        if (!keyword.equalsIgnoreCase(getKeyword())) { return null; }
        return new StartEvent(session);
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) { chars[0] ^= '7'; }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int length, i;
        for (i = 0, length = chars.length; length > i; i++) {
            char c;
            switch(i % 5) {
                case 0: c = 71; break;
                case 1: c = 121; break;
                case 2: c = 110; break;
                case 3: c = 7; break;
                default: c = 55;
            }
            chars[i] ^= c;
        }
        return new String(chars).intern();
    }
}
