/*
 * Provides a Codec2 that writes and reads a parameterless SecureTypeCommand as a single named
 * field through MessageIo. write checks the exact message class first. read builds a command only
 * when the field it reads matches getName(), ignoring case. isEnabled always returns true.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SecureTypeFactory implements Codec2 {
    public SecureTypeFactory() {
    }

    public String getName() {
        return strings[3];
    }

    public Class getMessageClass() {
        return SecureTypeCommand.class;
    }

    public String getHelp() {
        return strings[0];
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Asserts that the message class is exactly SecureTypeCommand, then writes only the codec name
     * with strings[1] and both flags false; the message itself adds no data.
     */
    public void write(PendingMessage message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(), getMessageClass(), strings[2]);
        MessageIo.writeField(getName(), strings[1], false, false, out);
    }

    /**
     * Reads with the same strings[1] argument that write uses. The name comparison ignores case,
     * so "Abc" matches "aBC". A mismatch returns null instead of throwing, so callers must check
     * for null.
     */
    public PendingMessage read(Session session, InputStream in) throws IOException {
        String name = MessageIo.readField(in, false, strings[1]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        return new SecureTypeCommand(session);
    }

  /**
   * Static fields initialize before any method can run, so getName and getHelp always see a filled
   * table.
   */
  private static final String[] strings;
  static {
     String[] temp = new String[4];
     temp[0] = xorDecode(xorChars(("")));
     temp[1] = xorDecode(xorChars(("")));
     temp[2] = xorDecode(xorChars(("")));
     temp[3] = xorDecode(xorChars(("")));
     strings = temp;
  }


    /**
     * Changes only a one-character input, by XOR with 100.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 100);
        }
        return chars;
    }
    
    /**
     * XORs each character in place with a mask chosen by index mod 5, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        char mask;
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                        mask = ' ';
                    break;
                case 1:
                        mask = 'y';
                    break;
                case 2:
                        mask = 'h';
                    break;
                case 3:
                        mask = '#';
                    break;
                default:
                        mask = 'd';
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
