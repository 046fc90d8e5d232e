/*
 * Codec for NamedRequest2 on the command stream, with the same layout as PacketCodec: a name
 * field, then a value field, sharing the separator strings[0]. read returns null unless the first
 * field matches the name ignoring case. Unlike PacketCodec, isEnabled returns false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StatusCodec implements Codec2 {
    /**
     * strings[0] is the field separator, strings[1] the help text and strings[2] the command name.
     */
    private static final String[] strings = {decodeToString(decodeToChars("")),
            decodeToString(decodeToChars("")),
            decodeToString(decodeToChars(""))};

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return NamedRequest2.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage message, OutputStream os) throws IOException {
        NamedRequest2 request = (NamedRequest2) message;
        // The last flag is false for the name and true for the value; read mirrors this split in
        // its second argument.
        MessageIo.writeField(getName(), strings[0], false, false, os);
        MessageIo.writeField(request.getValue(), strings[0], false, true, os);
    }

    public PendingMessage read(Session context, InputStream is) throws IOException {
        String name = MessageIo.readField(is, false, strings[0]);
        // Null means the input belongs to another codec; the comparison ignores case.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        String value = MessageIo.readField(is, true, strings[0]);
        return new NamedRequest2(context, value);
    }

    /**
     * A one-char array is first XORed with the decoder's fifth key; other arrays pass through
     * unchanged.
     */
    private static char[] decodeToChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= '_';
        }

        return arr;
    }

    /**
     * XORs each char in place with a key picked by i % 5 and interns the result.
     */
    private static String decodeToString(char[] arr) {
        for (int i = 0, length = arr.length; i < length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'y';
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 's';
                    break;
                case 3:
                    key = 'U';
                    break;
                default:
                    key = '_';
            }
            arr[i] ^= key;
        }
        return new String(arr).intern();
    }
}
