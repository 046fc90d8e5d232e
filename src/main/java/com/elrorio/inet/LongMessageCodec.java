package com.elrorio.inet;

import com.elrorio.inet.codec.Codec2;
import com.elrorio.inet.codec.Message;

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

    public String getTag() {
        return (strings[1]);
    }

    public boolean isPersistent() {
        return (false);
    }

    public void write(Message message, OutputStream output) throws IOException {
        TimeoutCommand request;

        request = (TimeoutCommand)message;

        MessageIo.write(getName(), strings[0], false, false, output);
        MessageIo.write(Long.toString(request.getTimeout()), strings[0], false, true, output);
    }

    public Message read(Session session, InputStream input) throws IOException {
        long timeout;

        if (!MessageIo.read(input, false, strings[0]).equalsIgnoreCase(getName())) return (null);

        timeout = Long.parseLong(MessageIo.read(input, true, strings[0]));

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
