package com.elrorio.inet;

import com.elrorio.inet.messages.Message;
import com.elrorio.inet.messages.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongCommandCodec implements MessageCodec {

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public String getKeyword() { return strings[2]; }
    public Class getMessageClass() { return DelayEvent.class; }
    public String getLabel() { return strings[1]; }
    public boolean hasResponse() { return false; }

    public void writeTo(Message message, OutputStream target) throws IOException {
        DelayEvent e = (DelayEvent)message;
        MessageIo.writeToken(getKeyword(), strings[0], false, false, target);
        MessageIo.writeToken(Long.toString(e.getTimeout()), strings[0], false, true, target);
    }

    public Message readFrom(Session session, InputStream source) throws IOException {
        String keyword = MessageIo.readToken(source, false, strings[0]);
        if (!keyword.equalsIgnoreCase(getKeyword())) { return null; }

        String param = MessageIo.readToken(source, true, strings[0]);

        long secs = Long.parseLong(param);
        return new DelayEvent(session, secs);
    }

    private static char[] xorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) { chars[0] ^= '1'; }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        int length, i;
        for (i = 0, length = chars.length; length > i; i++) {
            char c;
            switch(i % 5) {
                case 0: c = 11; break;
                case 1: c = 89; break;
                case 2: c = 24; break;
                case 3: c = 4; break;
                default: c = 49;
            }
            chars[i] ^= c;
        }
        return new String(chars).intern();
    }
}
