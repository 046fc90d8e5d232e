/*
 * Reads and writes StartEvent, which has no parameters. write checks the exact message class and
 * then sends only the keyword. read matches the keyword, ignoring case, and builds a new
 * StartEvent; otherwise it returns null.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgCommandCodec implements Codec2 {

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public String getName() { return strings[2]; }
    public Class getMessageClass() { return StartEvent.class; }
    public String getHelp() { return strings[0]; }
    public boolean isEnabled() { return false; }

    public void write(PendingMessage message, OutputStream target) throws IOException {
        // Checks for exact class equality, so a subclass of StartEvent is rejected with strings[3]
        // as the message.
        Assert.areEqual(message.getClass(), getMessageClass(), strings[3]);
        MessageIo.writeField(getName(), strings[1], false, false, target);
    }

    public PendingMessage read(Session session, InputStream source) throws IOException {
        String keyword = MessageIo.readField(source, false, strings[1]);
        // A keyword that doesn't match gives null; nothing else is read from the stream.
        if (!keyword.equalsIgnoreCase(getName())) { return null; }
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
