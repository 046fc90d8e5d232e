/*
 * A Codec2 that writes and reads ServiceRequest messages as a command field followed by user-name
 * and password fields, all through MessageIo with the separator in strings[2]. write emits
 * getName() and then the two credentials, with both extra flags set for the credentials. read
 * takes two fields, joins them with one space and compares the result to getName() ignoring case.
 * Only on a match does read take the two credential fields and build a new ServiceRequest.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RequestCodec implements Codec2 {

    /**
     * Index 0 is the command name, 1 the help text, and 2 the separator passed to every MessageIo
     * call.
     */
    private static final String[] strings;

    static {
        String[] values = new String[3];
        values[0] = decode(
                toKeyChars("")
        );
        values[1] = decode(
                toKeyChars("")
        );
        values[2] = decode(
                toKeyChars("")
        );
        strings = values;
    }

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return ServiceRequest.class;
    }

    public String getHelp() {
        return strings[1];
    }

    /**
     * Always reports itself as enabled.
     */
    public boolean isEnabled() {
        return true;
    }

    public void write(PendingMessage message, OutputStream ostream) throws IOException {
        // message must be a ServiceRequest; any other PendingMessage throws ClassCastException.
        ServiceRequest request = (ServiceRequest) message;
        // Command name
        MessageIo.writeField(getName(), strings[2], false, false, ostream);
        // User name
        MessageIo.writeField(request.getUsername(), strings[2], true, true, ostream);
        // Password
        MessageIo.writeField(request.getPassword(), strings[2], true, true, ostream);
    }

    public PendingMessage read(Session connection, InputStream istream) throws IOException {
        // Command name
        String first = MessageIo.readField(istream, false, strings[2]);
        // The two fields are joined with a single space before the comparison, so fields "AB" and
        // "CD" become "AB CD".
        String second = MessageIo.readField(istream, false, strings[2]);
        String command = first + ' ' + second;
        // Check command
        if (!command.equalsIgnoreCase(getName())) {
            return null;
        }
        // Username
        String username = MessageIo.readField(istream, strings[2]);
        // Password
        String password = MessageIo.readField(istream, strings[2]);

        return new ServiceRequest(connection, username, password);
    }

    /**
     * Only a one-char input is flipped with 0x55; other lengths pass unchanged.
     */
    private static char[] toKeyChars(String keyChars) {
        char[] chars = keyChars.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ (char)0x55);
        }

        return chars;
    }

    // XORs every char with a key that cycles over five values
    private static String decode(char[] chars) {
        // i % 5 picks the key, so positions 0, 5 and 10 share one key. The result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
