package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec3 implements Codec2 {

    private static final String[] strings = {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return AddressMessage2.class;
    }

    public String getHelp() {
        return strings[1];
    }

    public boolean isEnabled() {
        return true;
    }

    public void write(PendingMessage aMessage, OutputStream anOutput) throws IOException {
        AddressMessage2 message = (AddressMessage2)aMessage;
        MessageIo.writeField(getName(), strings[0], false, false, anOutput);
        MessageIo.writeField(message.getArgument(), strings[0], false, true, anOutput);
    }

    public PendingMessage read(Session aConnection, InputStream anInput) throws IOException {
        String line = MessageIo.readField(anInput, false, strings[0]);

        if (!line.equalsIgnoreCase(getName()))
            return null;

        line = MessageIo.readField(anInput, true, strings[0]);

        return new AddressMessage2(aConnection, line != null ? line : "");
    }

    private static char[] toXorChars(String aString) {
        char[] cs = aString.toCharArray();

        if (cs.length == 1)
            cs[0] ^= 0x28;

        return cs;
    }

    // Reverses the XOR masking of the embedded strings.
    private static String xorDecode(char[] aChars) {
        for (int i = 0, iMax = aChars.length; i < iMax; i++) {
            int key;
            switch (i % 5) {
                case 0 : key = 0x17; break;
                case 1 : key = 0x24; break;
                case 2 : key = 0x60; break;
                case 3 : key = 0x59; break;
                default: key = 0x28;
            }
            aChars[i] ^= key;
        }
        return new String(aChars).intern();
    }
}
