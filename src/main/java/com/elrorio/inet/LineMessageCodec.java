package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LineMessageCodec implements Codec2 {

    private static final String[] strings = {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return NamedValueEvent.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage aMessage, OutputStream anOutput) throws IOException {
        NamedValueEvent message = (NamedValueEvent)aMessage;
        MessageIo.writeField(getName(), strings[1], false, false, anOutput);
        MessageIo.writeField(message.getValue(), strings[1], false, true, anOutput);
    }

    public PendingMessage read(Session aConnection, InputStream anInput) throws IOException {
        String line = MessageIo.readField(anInput, false, strings[1]);

        if (!line.equalsIgnoreCase(getName()))
            return null;

        line = MessageIo.readField(anInput, true, strings[1]);

        return new NamedValueEvent(aConnection, line);
    }

    private static char[] toXorChars(String aString) {
        char[] cs = aString.toCharArray();

        if (cs.length == 1)
            cs[0] ^= 0xb;

        return cs;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String xorDecode(char[] aChars) {
        for (int i = 0, iMax = aChars.length; i < iMax; i++) {
            int key;
            switch (i % 5) {
                case 0 : key = 0x64; break;
                case 1 : key = 0x17; break;
                case 2 : key = 0x2e; break;
                case 3 : key = 0x76; break;
                default: key = 0xb;
            }
            aChars[i] ^= key;
        }
        return new String(aChars).intern();
    }
}
