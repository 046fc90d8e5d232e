package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec2
        implements Codec2 {

    public String getName() {
        return stringTable[1];
    }

    public Class getMessageClass() {
        return ExecRequest.class;
    }

    public String getHelp() {
        return stringTable[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage message, OutputStream out)
            throws IOException {
        ExecRequest req = (ExecRequest) message;
        MessageIo.writeField(getName(), stringTable[0], false, false, out);
        MessageIo.writeField(req.getValue(), stringTable[0], false, true, out);
    }

    public PendingMessage read(Session c, InputStream in)
            throws IOException {
        String name = MessageIo.readField(in, false, stringTable[0]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        String value = MessageIo.readField(in, true, stringTable[0]);
        return new ExecRequest(c, value);
    }

    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x41);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0xb :
            i % 5 == 1 ? 0x38 :
            i % 5 == 2 ? 0x2d :
            i % 5 == 3 ? 0x22 : 0x41));
        }
        return new String(chars).intern();
    }

    private static final String[] stringTable = {
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
    };
}
