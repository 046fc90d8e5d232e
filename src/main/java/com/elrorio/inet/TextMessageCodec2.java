/*
 * Encodes and decodes PathEvent messages as two MessageIo fields, the codec name and then the
 * path, both written with the second string-table entry as their second argument. read returns
 * null when the first field does not match the name ignoring case. Otherwise it builds a PathEvent
 * for the given session from the second field. isEnabled always reports true.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class TextMessageCodec2 implements Codec2 {

    private static final String[] strings =
        new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
        };

    public String getName() {
        return (strings[0]);
    }

    public Class getMessageClass() {
        return (PathEvent.class);
    }

    public String getHelp() {
        return (strings[2]);
    }

    public boolean isEnabled() {
        return (true);
    }

    public void write(PendingMessage message, OutputStream output) throws IOException {
        PathEvent request;

        request = (PathEvent)message;

        MessageIo.writeField(getName(), strings[1], false, false, output);
        // The final flag is true only for this last field, matching the true passed to readField
        // when the path is read back.
        MessageIo.writeField(request.getPath(), strings[1], false, true, output);
    }

    public PendingMessage read(Session session, InputStream input) throws IOException {
        String path;

        if (!MessageIo.readField(input, false, strings[1]).equalsIgnoreCase(getName())) return (null);

        path = MessageIo.readField(input, true, strings[1]);

        // A missing path becomes an empty string, so the PathEvent never holds null.
        return (new PathEvent(session, (path == null) ? "" : path));
    }

    // Decodes the obfuscated string table.
    private static char[] toXorChars(String string) {
        char[] chars;

        chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }

        return (chars);
    }
    /**
     * XORs each char in place with a key picked by index modulo 5, so index 5 wraps back to 98,
     * and interns the result.
     */
    private static String xorDecode(char[] encrypted) {
        char chars[];
        int localLength, i;
        char key;

        chars = encrypted;
        for (i = 0, localLength = chars.length; i < localLength; i++) {
            switch(i % 5) {
                case 0: key = 98; break;
                case 1: key = 17; break;
                case 2: key = 60; break;
                case 3: key = 99; break;
                default: key = 6;
            }
            chars[i] ^= key;
        }

        return (new String(chars).intern());
    }
}
