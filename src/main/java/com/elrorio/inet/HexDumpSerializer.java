/*
 * Codec for EmptyMessage. It writes only its name as one field, and on reading it turns a matching
 * name into an empty message for the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class HexDumpSerializer implements Codec2 {

  public String getName() {
    return strings[1];
  }

  public Class getMessageClass() {
    return EmptyMessage.class;
  }

  public String getHelp() {
    return strings[0];
  }

  public boolean isEnabled() {
    return true;
  }

  public void write(PendingMessage message, OutputStream out) throws IOException {
    // The check compares the exact runtime class, so a subclass of EmptyMessage is refused; the
    // field key strings[2] must match the one read() passes.
    Assert.areEqual(message.getClass(), getMessageClass(), strings[3]);
    MessageIo.writeField(getName(), strings[2], false, false, out);
  }

  public PendingMessage read(Session session, InputStream in) throws IOException {

    // Read the leading name, and if it's not meant for us, bail
    if (!MessageIo.readField(in, true, strings[2]).equalsIgnoreCase(getName())) {
      // The name field has already been consumed from the stream by the time null is returned.
      return null;
    }

    return new EmptyMessage(session);
  }

  private static final String[] strings = {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
  };

  private static char[] toXorChars(String input) {
      char[] chars = input.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= '&';
      }
      return chars;
  }

  /**
   * XORs each character in place with one of five constants chosen by its index mod 5, keeps the
   * low 16 bits and interns the result.
   */
  private static String decryptString(char[] chars) {
      for (int i = 0, length = chars.length; i < length; i++) {
          char[] cs = chars;
          int i2 = i;
          cs[i2] = (char) ((cs[i2] ^ (i % 5 == 0
                  ? '=' : (i % 5 == 1
                  ? 's' : (i % 5 == 2
                  ? 'Q' : (i % 5 == 3
                  ? '*' : (i % 5 == 4
                  ? '&' : 0)))))) & 0xFFFF);
      }

      return new String(chars).intern();
  }

}
