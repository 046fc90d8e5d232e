/*
 * Encodes and decodes TimeoutCommand messages as two MessageIo fields: the codec name, then the
 * timeout as decimal text, both using the first string-table entry as their second argument. read
 * compares the first field with the name ignoring case and returns null on a mismatch, then parses
 * the second field as a long. isEnabled always reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class LongMessageCodec implements Codec2 {

    private static final String[] strings =
        new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
        };

    public String getName() {
        return (strings[2]);
    }

    public Class getMessageClass() {
        return (TimeoutCommand.class);
    }

    public String getHelp() {
        return (strings[1]);
    }

    public boolean isEnabled() {
        return (false);
    }

    public void write(PendingMessage message, OutputStream output) throws IOException {
        TimeoutCommand request;

        request = (TimeoutCommand)message;

        MessageIo.writeField(getName(), strings[0], false, false, output);
        // Only this last field passes true as the final flag, matching the true given to readField
        // when the timeout is read back.
        MessageIo.writeField(Long.toString(request.getTimeout()), strings[0], false, true, output);
    }

    public PendingMessage read(Session session, InputStream input) throws IOException {
        long timeout;

        if (!MessageIo.readField(input, false, strings[0]).equalsIgnoreCase(getName())) return (null);

        // Long.parseLong throws NumberFormatException when the field is missing or not a plain
        // decimal number, for example "30s", and that exception leaves this method.
        timeout = Long.parseLong(MessageIo.readField(input, true, strings[0]));

        return (new TimeoutCommand(session, timeout));
    }

    // Decodes the obfuscated string table.
    private static char[] toXorChars(String string) {
        char[] chars;

        chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 121;
        }

        return (chars);
    }
    /**
     * XORs each char in place with a key picked by index modulo 5, so index 3 uses 112, and
     * interns the result.
     */
    private static String xorDecode(char[] encrypted) {
        char chars[];
        int localLength, i;
        char key;

        chars = encrypted;
        for (i = 0, localLength = chars.length; i < localLength; i++) {
            switch(i % 5) {
                case 0: key = 32; break;
                case 1: key = 70; break;
                case 2: key = 2;  break;
                case 3: key = 112; break;
                default: key = 121;
            }
            chars[i] ^= key;
        }

        return (new String(chars).intern());
    }
}
