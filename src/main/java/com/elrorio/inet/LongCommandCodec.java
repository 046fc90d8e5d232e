/*
 * Reads and writes DelayEvent as text fields. write sends the codec name and then the timeout.
 * read first checks the keyword, ignoring case, and then parses the second field as a long.
 * isEnabled always returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongCommandCodec implements Codec2 {

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public String getName() { return strings[2]; }
    public Class getMessageClass() { return DelayEvent.class; }
    public String getHelp() { return strings[1]; }
    public boolean isEnabled() { return false; }

    public void write(PendingMessage message, OutputStream target) throws IOException {
        DelayEvent e = (DelayEvent)message;
        // The last flag is false for the keyword and true for the timeout, the final field. read
        // also passes true only when it reads that second field.
        MessageIo.writeField(getName(), strings[0], false, false, target);
        MessageIo.writeField(Long.toString(e.getTimeout()), strings[0], false, true, target);
    }

    public PendingMessage read(Session session, InputStream source) throws IOException {
        String keyword = MessageIo.readField(source, false, strings[0]);
        // A keyword that doesn't match gives null, not an exception. By then the keyword field has
        // already been read from the stream.
        if (!keyword.equalsIgnoreCase(getName())) { return null; }

        String param = MessageIo.readField(source, true, strings[0]);

        // parseLong throws NumberFormatException for non-numeric text. For example, "30" gives 30,
        // which goes to DelayEvent unchanged.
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
