/*
 * Writes a SimpleCommand as nothing but its codec name in one MessageIo field, and reads that
 * field back the same way. read returns a new SimpleCommand only when the field equals the codec
 * name, ignoring case; otherwise it returns null. isEnabled always reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for SimpleCommand messages.
 */
public final class EchoMessageCodec implements Codec2 {
    private static final String[] strings = {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };

    public String getName() {
        return strings[0];
    }
    
    public Class getMessageClass() {
        return SimpleCommand.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage message, OutputStream outputStream) throws IOException {
        // The class must equal SimpleCommand exactly, so subclasses are rejected too; strings[3]
        // is the failure text.
        Assert.areEqual(message.getClass(), getMessageClass(), strings[3]);
        
        // Only the codec name is written; the message itself adds no data.
        MessageIo.writeField(getName(), strings[2], false, false, outputStream);
    }

    public PendingMessage read(Session origin, InputStream inputStream) throws IOException {
        // Uses the same strings[2] field label as write, so a written message reads back as the
        // same name.
        String msgName = MessageIo.readField(inputStream, false, strings[2]);
        
        // A name that does not match gives null rather than an exception.
        if (!msgName.equalsIgnoreCase(getName())) return null;
        
        return new SimpleCommand(origin);
    }
    
    /**
     * Only a single char is XORed with 0x7f before decoding; other inputs pass through.
     */
    private static char[] prepareChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7f);
        }
        return chars;
    }

    /**
     * Keys 112, 56, 80, 10, 127 are chosen by index mod 5 and applied in place; the string is
     * interned.
     */
    private static String decodeString(final char[] chars) {
        char[] d = chars;
        for (int i = 0, x, l = d.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x = 112;
                    break;
                case 1:
                    x = 56;
                    break;
                case 2:
                    x = 80;
                    break;
                case 3:
                    x = 10;
                    break;
                default:
                    x = 127;
                    break;
            }
            d[i] = (char) (d[i] ^ x);
        }
        return new String(d).intern();
    }
}
