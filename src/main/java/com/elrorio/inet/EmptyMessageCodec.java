package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec
        implements Codec2 {

    public String getName() {
        return stringTable[2];
    }

    public Class getMessageClass() {
        return NoParamsCommand2.class;
    }

    public String getHelp() {
        return stringTable[3];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage message, OutputStream out)
            throws IOException {
        Class source = message.getClass();
        Class target = getMessageClass();
        Assert.areEqual(source, target, stringTable[1]);
        MessageIo.writeField(getName(), stringTable[0], false, false, out);
    }

    public PendingMessage read(Session c, InputStream in)
            throws IOException {
        String name = MessageIo.readField(in, false, stringTable[0]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        return new NoParamsCommand2(c);
    }

    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x19);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0x68 :
            i % 5 == 1 ? 0x23 :
            i % 5 == 2 ? 0x49 :
            i % 5 == 3 ? 0x1b : 0x19));
        }
        return new String(chars).intern();
    }

    private static final String[] stringTable = {
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
    };
}
