/*
 * Serializes CredentialsCommand, the only message class it reports, to and from a stream. The wire
 * form is a boolean presence flag, then the name bytes, then the parameter bytes only when the
 * flag is true. read expects exactly the order that write produces.
 */
package com.elrorio.inet;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PayloadCodec implements ProtocolCodec {
    public String getName() {
        return text;
    }

    public Class[] getMessageClasses() {
        return (new Class[]{
                CredentialsCommand.class});
    }

    /**
     * p must be a CredentialsCommand, or the cast throws ClassCastException.
     */
    public void write(PendingMessage p, OutputStream out) throws IOException {
        CredentialsCommand command = (CredentialsCommand) p;
        // A null parameter is written as flag false followed by the name alone. read then gives
        // null back for the parameter, not an empty array.
        if (command.getParameterBytes() == null) {
            BooleanValue.writeValue(false, out);
            BinaryIo.writeBytes(command.getNameBytes(), out);
        } else {
            BooleanValue.writeValue(true, out);
            BinaryIo.writeBytes(command.getNameBytes(), out);
            BinaryIo.writeBytes(command.getParameterBytes(), out);
        }
    }

    /**
     * session, destination and origin come from the caller and go into the command unchanged. Only
     * the flag, the name and the optional parameter come from the stream.
     */
    public PendingMessage read(Session session, byte[] destination, byte[] origin, InputStream in) throws IOException {
        boolean hasParameter = BooleanValue.readValue(in);
        byte[] name = BinaryIo.readBytes(in);
        byte[] parameter = hasParameter ? BinaryIo.readBytes(in) : null;
        return new CredentialsCommand(session, destination, origin, name, parameter);
    }

    private static final String text;

    static {
        String pid;
        pid = "";
        text = decodeString(toKeyChars(pid));
    }

    private static char[] toKeyChars(String pid) {
        final char[] chars = pid.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 56;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(final char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            s[i] ^= getCipherChar(i);
        }
        return new String(s).intern();
    }

    private static int getCipherChar(int index) {
        switch (index % 5) {
            case 0:
                return 'M';
            case 1:
                return 'w';
            case 2:
                return '\021';
            case 3:
                return '\004';
            default:
                return '8';
        }
    }

}
