package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PlainTypeFactory implements Codec2 {
    public PlainTypeFactory() {
    }

    public String getName() {
        return strings[0];
    }

    public Class getMessageClass() {
        return NoParamsCommand.class;
    }

    public String getHelp() {
        return strings[3];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(PendingMessage message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(), getMessageClass(), strings[2]);
        MessageIo.writeField(getName(), strings[1], false, false, out);
    }

    public PendingMessage read(Session session, InputStream in) throws IOException {
        String name = MessageIo.readField(in, false, strings[1]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        return new NoParamsCommand(session);
    }

  private static final String[] strings;
  static {
     String[] temp = new String[4];
     temp[0] = xorDecode(xorChars(("")));
     temp[1] = xorDecode(xorChars(("")));
     temp[2] = xorDecode(xorChars(("")));
     temp[3] = xorDecode(xorChars(("")));
     strings = temp;
  }


    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 11);
        }
        return chars;
    }
    
    private static String xorDecode(char[] chars) {
        char mask;
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                        mask = '\u0007';
                    break;
                case 1:
                        mask = 'K';
                    break;
                case 2:
                        mask = 'D';
                    break;
                case 3:
                        mask = 'q';
                    break;
                default:
                        mask = '\u000B';
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
