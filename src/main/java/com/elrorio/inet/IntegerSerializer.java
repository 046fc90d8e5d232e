/*
 * Codec2 for IntEvent, writing a message as two fields: the codec name and the integer value in
 * decimal. read expects the same order, checks the first field against the name ignoring case and
 * parses the second into a new IntEvent. Both fields use the same separator string.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntegerSerializer implements Codec2 {

  public IntegerSerializer() {
  }

  public String getName() {
    return strings[0];
  }

  public Class getMessageClass() {
    return IntEvent.class;
  }

  public String getHelp() {
    return strings[2];
  }

  public boolean isEnabled() {
    return true;
  }

  public void write(PendingMessage message, OutputStream outputStream) throws IOException {
    IntEvent intevent = (IntEvent) message;
    MessageIo.writeField(getName(), strings[1], false, false, outputStream);
    // Integer.toString writes the value in decimal with a leading minus for negatives, e.g. -42
    // becomes "-42"; the last flag is true only for this second field.
    MessageIo.writeField(Integer.toString(intevent.getValue()), strings[1], false, true, outputStream);
  }

  public PendingMessage read(Session session, InputStream inputStream) throws IOException {
    // A first field that differs from the name yields null without reading the value field.
    if (!MessageIo.readField(inputStream, false, strings[1]).equalsIgnoreCase(getName())) {
      return null;
    }
    // Integer.parseInt turns "-42" back into -42; text that is not a decimal int in range throws
    // NumberFormatException, which escapes read.
    int i = Integer.parseInt(MessageIo.readField(inputStream, true, strings[1]));
    return new IntEvent(session, i);
  }

  private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
  };

  /**
   * Copies the chars; a one-character input is XORed with the index-4 key of xorDecode.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xa;
    }
    return chars;
  }

  /**
   * XORs each char with one of five keys chosen by i % 5, then interns the string.
   */
  private static String xorDecode(char[] chars) {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 80;
          break;
        case 1:
          key = 57;
          break;
        case 2:
          key = 9;
          break;
        case 3:
          key = 112;
          break;
        default:
          key = 10;
          break;
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars).intern();
  }
}
